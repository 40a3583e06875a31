/*
 * Covers the first-run flow: credentials are checked and stored, a TOTP secret is enrolled and
 * shown as an otpauth URI, and home opens only after a matching authenticator code. Each test
 * launches without a session. The last test seeds a fixed secret so the test can compute the code
 * the app expects.
 */
package com.brarafen.nativeapp

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test fun startWithoutASessionShowsSignIn() {
        launch(session = false)
        waitFor("Work email")
        assertFalse(shows("Refresh"))
    }

    @Test fun signInStoresTheAccountAndEnrollShowsTheSecretAndItsUri() {
        launch(session = false)
        type("Work email", "ops.lead@acme.example")
        type("Password", "correct-horse")
        click("Continue")
        val secret = store.totpSecret
        assertEquals("ops.lead@acme.example", store.email)
        assertEquals("correct-horse", store.password)
        assertEquals("ops.lead", store.operatorId)
        // 32 base32 characters of A–Z and 2–7 encode a 20-byte secret.
        assertTrue(secret.matches(Regex("[A-Z2-7]{32}")))
        // In the URI the space in the issuer becomes %20 and the email's @ becomes %40.
        waitFor("otpauth://totp/JIL%20Wallet:ops.lead%40acme.example?secret=$secret&issuer=JIL%20Wallet")
        click("Continue")
        waitFor("Enter the current Google Authenticator code for ops.lead@acme.example.")
    }

    @Test fun badEmailOrShortPasswordIsRefused() {
        launch(session = false)
        type("Work email", "no-at-sign")
        type("Password", "long-enough")
        click("Continue")
        waitFor("Use a work email and a password of at least 8 characters.")
        rule.onNodeWithText("no-at-sign").performTextClearance()
        type("Work email", "ops@acme.example")
        rule.onNodeWithText("Password").performTextClearance()
        type("Password", "short")
        click("Continue")
        // The short password is refused as well: nothing is stored and the sign-in form stays.
        assertEquals("", store.email)
        assertTrue(shows("Work email"))
    }

    @Test fun onlyTheCurrentCodeOpensHome() {
        launch(session = false) { totpSecret = "JBFHX9CSUMMI2IFV" }
        type("Work email", "ops@acme.example")
        type("Password", "password-1")
        click("Continue")
        click("Continue")
        // The time step is the 30-second window count, milliseconds divided by 30 000.
        val code = Totp.code("JBFHX9CSUMMI2IFV", System.currentTimeMillis() / 30_000)
        // Shifting by 500 000 modulo a million always gives a different six-digit code, e.g.
        // 123456 becomes 623456, and 400000 becomes 900000.
        val wrong = ((code.toInt() + 500_000) % 1_000_000).toString().padStart(6, '0')
        // Letters and extra characters are typed around the wrong code, and the next step waits
        // until the wrong code itself is shown.
        type("6-digit code", "ab$wrong-99")
        waitFor(wrong)
        click("Enter facility GUI")
        waitFor("Code did not match. Try the next code.")
        assertFalse(store.session)
        rule.onNodeWithText(wrong).performTextClearance()
        type("6-digit code", code)
        click("Enter facility GUI")
        waitFor("Refresh")
        assertTrue(store.session)
    }
}
