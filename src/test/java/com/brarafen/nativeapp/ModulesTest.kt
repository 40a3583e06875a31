/*
 * Opens each module from Home's menu against the stub servers and checks what it shows: the lab
 * portal's sign-in outcomes, wallet sends and an unreachable server, internal admin approvals,
 * academy enrolment, docs filtering, the MCP console and its host screen, vault health and Jarvis
 * chat. Account and Jarvis settings go in through launch's setup block, and Stubs.DOWN makes one
 * host refuse connections.
 */
package com.brarafen.nativeapp

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brarafen.nativeapp.api.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ModulesTest : AppTest() {
    @Test fun labPortalSignsInWithTheStoredAccountAndLoadsItsPanels() {
        launch()
        openModule("Lab portal")
        waitFor("Instruments")
        // Passes once at least three panels report two items each.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("2 item(s).").fetchSemanticsNodes().size >= 3 }
        // A successful sign-in leaves a portal token in the store.
        assertEquals(true, store.salusToken.isNotBlank())
    }

    @Test fun labPortalShowsTheServerSideMfaAnswer() {
        launch { email = "mfa@lab.example" }
        openModule("Lab portal")
        waitFor("This LITS account has server-side MFA enabled.")
    }

    @Test fun labPortalShowsARefusedSignIn() {
        launch { password = "wrong-password" }
        openModule("Lab portal")
        waitFor("invalid email or password")
    }

    @Test fun walletSendsAndRefusesAnAmountThatIsNotPositive() {
        launch()
        openModule("Wallet")
        waitFor("$21,600.00")
        click("Send")
        type("Amount", "-5")
        type("To address", "0xabc")
        // The first Send node is the tab, so index 1 is the form's button.
        rule.onAllNodesWithText("Send")[1].performClick()
        waitFor("Enter a positive amount.")
        rule.onNodeWithText("-5").performTextClearance()
        type("Amount", "100")
        // The asset field already holds JIL, which is cleared before USDC is typed.
        rule.onNodeWithText("JIL").performTextClearance()
        type("Asset", "USDC")
        rule.onAllNodesWithText("Send")[1].performClick()
        waitFor("Sent: CONFIRMED tx-2")
        back()
        openModule("Wallet")
        // Reopening reloads the total, which drops by the 100 just sent.
        waitFor("$21,500.00")
        click("Transactions")
        waitFor("SEND 100.0 USDC")
    }

    @Test fun walletShowsAServerThatIsDownWithNoBalancesOrTransactions() {
        // The stubs refuse this host, and serversUp in AppTest clears the flag afterwards.
        System.setProperty(Stubs.DOWN, "funds.example")
        launch()
        openModule("Wallet")
        waitFor("Load failed: Connection refused: funds.example")
        waitFor("$0.00")
        click("Transactions")
        // With the server down the transactions list must not show received entries.
        assertFalse(shows("RECEIVE"))
    }

    @Test fun internalAdminApprovesAndRejectsAndReloads() {
        launch()
        openModule("Internal admin")
        waitFor("Approvals (2)")
        waitFor("Users (2)")
        // Approves the first pending entry.
        rule.onAllNodesWithText("Approve")[0].performClick()
        waitFor("Approved analyst@acme.example: APPROVED")
        click("Reject")
        waitFor("Rejected auditor@auditor.example: REJECTED")
        waitFor("docs · ")
        back()
        openModule("Internal admin")
        click("Users (2)")
        waitFor("analyst@acme.example · ACTIVE · sales, academy")
    }

    @Test fun internalAdminShowsAServerThatIsDownWithNoUsersOrApprovals() {
        System.setProperty(Stubs.DOWN, "internal.acme.example")
        launch()
        openModule("Internal admin")
        waitFor("Load failed: Connection refused: internal.acme.example")
        waitFor("Approvals (0)")
        waitFor("Users (0)")
    }

    @Test fun academyEnrollsOnceAndProgressFollows() {
        launch()
        openModule("Academy")
        waitFor("Courses (2)")
        rule.onAllNodesWithText("Enroll")[0].performClick()
        waitFor("Enrolled in LIMS basics")
        // A second press on the same course must report it as already enrolled.
        rule.onAllNodesWithText("Enroll")[0].performClick()
        waitFor("Already enrolled in LIMS basics")
        back()
        openModule("Academy")
        // Reopening the module shows the counts updated by the enrolment.
        waitFor("Enrolled 1 · in progress 1")
    }

    @Test fun docsFilterSearchOpenAndBackKeepsTheResults() {
        launch()
        openModule("Docs")
        waitFor("4 docs")
        click("guides")
        waitFor("2 docs")
        type("Search docs", "zzz")
        waitFor("0 docs")
        rule.onNodeWithText("zzz").performTextClearance()
        type("Search docs", "rotate")
        click("key-rotation")
        waitFor("Rotate the force key after every incident.")
        click("Back")
        // Coming back from the document keeps the filtered list and the typed query.
        waitFor("1 docs")
        waitFor("rotate")
    }

    @Test fun mcpRunsAPromptShowsAFailureAndOpensTheHost() {
        launch()
        openModule("MCP console")
        waitFor("Tools (3)")
        type("Prompt", "hello there")
        click("Run")
        // A prompt that no tool matches is answered with a failure line.
        waitFor("no tool matches: hello there")
        rule.onNodeWithText("hello there").performTextClearance()
        type("Prompt", "verify the estate")
        click("Run")
        waitFor("estate-verify ran for 'verify the estate'")
        click("Open Host")
        // Robolectric records the started intent without running it, so the test launches
        // HostActivity from that intent and keeps it for closing.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(HostActivity::class.java.name, intent.component?.className)
        keep(ActivityScenario.launch<HostActivity>(intent))
        waitFor(McpApi.HOST)
        waitFor("mcp-control-plane (stand-in)")
    }

    @Test fun vaultShowsEachServiceWithOneDown() {
        launch()
        openModule("Vault")
        waitFor("Vault facade stand-in: 13 services")
        waitFor("console: ok")
        waitFor("slack: down")
        waitFor("webhook not configured")
    }

    @Test fun jarvisChatsWithTheSettingsHostKeyAndModel() {
        // Jarvis host, key and model are written before launch, as the Settings screen would store
        // them.
        launch { jarvisHost = Stubs.url("jarvis"); jarvisKey = Stubs.JARVIS_KEY; jarvisModel = "jarvis-small" }
        openModule("Jarvis")
        type("Message", "hello")
        click("Send")
        waitFor("Jarvis: Jarvis (jarvis-small) heard \"hello\" - message 1 of this chat.")
        type("Message", "again")
        click("Send")
        // The second reply counts two messages, so the chat carries its history across sends.
        waitFor("heard \"again\" - message 2 of this chat.")
    }

    @Test fun jarvisShowsARefusedKey() {
        launch { jarvisHost = Stubs.url("jarvis"); jarvisKey = "wrong" }
        openModule("Jarvis")
        type("Message", "hello")
        click("Send")
        // A wrong key is shown as the server's HTTP status.
        waitFor("HTTP 401")
    }
}
