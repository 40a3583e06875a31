/*
 * Drives Home against the stub facility: loading, the abort latch and its force key, device and
 * command actions, attestation shared by every API client, and settings that repoint the flood
 * host and persist across recreation. Each test starts from launch() and waits for the server's
 * answer text before the next step.
 */
package com.brarafen.nativeapp

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FacilityTest : AppTest() {
    @Test fun homeSignsTheOperatorInAndShowsTheFacility() {
        launch()
        waitFor("MerigForge stand-in 1")
        waitFor("Abort latch:")
        waitFor("gate abort_clear:")
        waitFor("device anchor-1 · uwb · online · B")
        waitFor("Occupants:")
        waitFor("ready · cpu")
        waitFor("login operator=tech")
        click("Refresh")
        // Refresh reloads, and the answer then includes the operators field.
        waitFor("\"operators\":")
    }

    @Test fun abortNeedsTheForceKeyToClear() {
        launch()
        waitFor("Abort latch:")
        type("Abort reason", "drill")
        click("Abort")
        waitFor("Abort latch: LATCHED")
        type("Force key", "wrong-key")
        click("Clear abort")
        waitFor("force key refused")
        // A refused key must leave the latch set.
        assertTrue(shows("Abort latch: LATCHED"))
        // performTextInput appends, so the wrong key is cleared before the right one is typed.
        rule.onNodeWithText("wrong-key").performTextClearance()
        type("Force key", Stubs.FORCE_KEY)
        click("Clear abort")
        waitFor("Abort latch: clear")
    }

    @Test fun actionsShowTheServersAnswerAndRefresh() {
        launch()
        waitFor("Abort latch:")
        type("Device name", "door-7")
        type("Device kind", "estop")
        click("Add device")
        waitFor("device door-7 · estop · online · A")
        type("Command", "list devices")
        click("Send command")
        waitFor("anchor-1, anchor-2, door-7")
        click("Seed scene")
        waitFor("Occupant 2 adultseed 1.8")
        click("Survey")
        waitFor("\"positions\":")
        click("Run demo")
        waitFor("\"steps\":[\"survey\"]")
    }

    @Test fun attestationTicketRidesOnEveryClient() {
        launch()
        waitFor("Abort latch:")
        click("Attest device")
        waitFor("\"verdict\":\"unverified\"")
        val ticket = FloodApi.attestTicket
        assertTrue(ticket.startsWith("att-"))
        // Every client must carry the ticket FloodApi received.
        listOf(SalesApi.attestTicket, WalletApi.attestTicket, InternalApi.attestTicket, McpApi.attestTicket)
            .forEach { assertEquals(ticket, it) }
        waitFor("\"attested\":true")
    }

    @Test fun settingsPointHomeAtTheHostAndSurviveRecreation() {
        // The host points at a port nothing serves, so Home first shows the refused connection.
        val scenario = launch { floodHost = "http://127.0.0.1:9" }
        waitFor("127.0.0.1:9")
        waitFor("Connection refused")
        click("Settings")
        rule.onNodeWithText("http://127.0.0.1:9").performTextClearance()
        waitFor(FloodApi.LAN_HINT)
        type("Flood host", Stubs.url("floodhost.example/iflood"))
        type("Gex key", "gex-key-1")
        // The operator field starts with tech from launch(), which is cleared before the new id is
        // typed.
        rule.onNodeWithText("tech").performTextClearance()
        type("Operator id", "night-shift")
        type("Jarvis model", "jarvis-small")
        click("Save")
        waitFor("key ok")
        waitFor("login operator=night-shift")
        // After recreation the saved values must come back from the store, not from screen state.
        scenario.recreate()
        click("Settings")
        waitFor("jarvis-small")
        assertEquals("night-shift", store.operatorId)
        assertEquals(Stubs.url("floodhost.example/iflood"), store.floodHost)
    }
}
