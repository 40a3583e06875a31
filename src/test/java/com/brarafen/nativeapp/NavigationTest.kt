/*
 * Drives the launched app through its module menu, opening each module, waiting for a text only
 * that module shows and going back. Then a sales login lets Lab portal's Sign out prove it ends
 * both the stored session and the sales session. A second test opens and closes one help entry,
 * then closes the help sheet.
 */
package com.brarafen.nativeapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NavigationTest : AppTest() {
    @Test fun menuOpensEachModuleAndSignOutEndsTheSession() {
        // With no sales cookie, Pipeline shows its password sign-in, which is the marker the map
        // expects for it.
        SalesApi.setSessionCookie("")
        launch()
        mapOf(
            "Wallet" to "Total balance", "Pipeline" to "Sign in with Password", "Internal admin" to "Access requests",
            "Academy" to "Academy progress", "Docs" to "Search docs", "MCP console" to "Execute MCP Instruction",
            "Vault" to "Vault facade", "Jarvis" to "Jarvis ·",
        ).forEach { (module, marker) ->
            openModule(module)
            waitFor(marker)
            back()
        }
        SalesApi.login("ae@demo.example", "demo")
        openModule("Lab portal")
        rule.waitUntil(20_000) { shows("Audit") && !shows("Loading...") }
        click("Sign out")
        waitFor("Work email")
        assertFalse(store.session)
        assertEquals("", store.salusToken)
        rule.waitUntil(20_000) { !SalesApi.signedIn }
    }

    @Test fun helpEntriesOpenAndCloseAndCloseEndsTheSheet() {
        launch()
        click("Help")
        click("Wallet")
        waitFor("Balances and their total")
        click("Wallet")
        rule.waitUntil { !shows("Balances and their total") }
        click("Close")
        waitFor("Refresh")
    }
}
