/*
 * Exercises the sales-backed tiles (Pipeline, Legal, Finance) through their sign-in screens
 * against the stub backend. Each test starts with the sales cookie cleared, so every tile first
 * shows sign-in. Password sign-in, refused passwords and the finance-only check go through the UI.
 * Google sign-in is checked in two halves: the browser intent the app opens, and the deep link
 * that returns a session id to a freshly launched activity.
 */
package com.brarafen.nativeapp

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SalesTest : AppTest() {
    /**
     * Clears the cookie before every test, so SalesApi.signedIn starts false and each tile begins
     * at its sign-in form.
     */
    @Before fun signedOut() = SalesApi.setSessionCookie("")

    private fun signIn(email: String, password: String) {
        type("Email", email)
        type("Password", password)
        click("Sign in with Password")
    }

    @Test fun demoAccountSignInShowsThePipelineDeals() {
        launch()
        openModule("Pipeline")
        click("Demo AE account")
        click("Sign in with Password")
        waitFor("Harbor lab rollout")
        waitFor("negotiation · USD 125000.0 · Demo AE")
        assertTrue(SalesApi.signedIn)
    }

    @Test fun refusedPasswordShowsTheServersMessage() {
        launch()
        openModule("Pipeline")
        signIn("ae@demo.example", "not-the-password")
        waitFor("invalid email or password")
        assertTrue(!SalesApi.signedIn)
    }

    @Test fun googleSignInOpensTheOAuthPageAndTheReturnIntentSignsTheTilesIn() {
        val first = launch()
        openModule("Legal")
        click("Sign in with Google")
        // Robolectric records started activities instead of running them, so the app's browser
        // intent is read back here.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals("https://sales.example/api/auth/google", opened.dataString)

        // This stands in for the browser's half of the OAuth round trip: a real session id comes
        // from posting the demo credentials straight to the password endpoint, bypassing the UI.
        val conn = URL("https://sales.backend.example/api/auth/password").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write("""{"email":"ae@demo.example","password":"demo"}""".toByteArray()) }
        // Cuts the id out of the cookie header, e.g. "sid=abc123; Path=/" gives "abc123".
        val sid = conn.getHeaderField("Set-Cookie").substringAfter("sid=").substringBefore(";")
        // The first activity is closed so the sign-in can only come from the new launch's deep
        // link.
        first.close()
        keep(ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("jilnative://sales?sid=$sid"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)))
        assertEquals(true, SalesApi.signedIn)
        openModule("Legal")
        waitFor("pending_legal")
    }

    @Test fun legalTileListsTheApprovals() {
        launch()
        openModule("Legal")
        click("Demo AE account")
        click("Sign in with Password")
        waitFor("pending_legal")
        waitFor("Northwind renewal · Northwind")
        waitFor("requested by Demo AE")
    }

    @Test fun financeShowsTheWorkspaceToFinanceAndRefusesOthers() {
        launch()
        openModule("Finance")
        click("Demo AE account")
        click("Sign in with Password")
        // The demo AE signs in successfully but is refused the finance workspace.
        waitFor("Demo AE is not a finance account")
        waitFor("Finance workspace is restricted")
        back()
        // Drops the AE session so the Finance tile shows sign-in again for the finance account.
        SalesApi.setSessionCookie("")
        openModule("Finance")
        signIn("finance@demo.example", "finance-demo")
        waitFor("1 queued · 3 invoices · 1 overdue")
        waitFor("#INV-1002 · Northwind")
        waitFor("Northwind renewal · overdue · 9 days overdue")
    }
}
