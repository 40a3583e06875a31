/*
 * Hosts the app's top-level flow: sign-in, authenticator enrollment and code verification as
 * scrolling steps, then Home. One route variable picks the screen, and the field states live here
 * above all steps, so moving between steps keeps what was typed. Each step receives callbacks that
 * set the next route. Leaving Home clears the session in the store, calls logout off the main
 * thread and returns to sign-in.
 */
package com.brarafen.nativeapp

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Sign-in (three steps), then the facility GUI with its overlays and module screens. */
@Composable
fun NativeRoot(store: AuthStore) {
    // remember keeps the route only for this composition; when the composition starts over, as
    // after activity recreation, the route is taken again from store.session.
    var route by remember { mutableStateOf(if (store.session) Route.Home else Route.SignIn) }
    val email = remember { mutableStateOf(store.email) }
    val password = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    // err is shared by sign-in and verify, so each forward step clears it before moving on.
    val err = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Surface(Modifier.fillMaxSize().safeDrawingPadding(), color = Night) {
        when (route) {
            Route.SignIn -> FloodStep { FloodSignInContent(email, password, err, store) { err.value = ""; route = Route.Enroll }() }
            Route.Enroll -> FloodStep { FloodEnrollContent(store, { route = Route.SignIn }) { route = Route.Verify } }
            Route.Verify -> FloodStep { FloodVerifyContent(store, { route = Route.Enroll }, code, err) { code.value = ""; err.value = ""; route = Route.Home }() }
            Route.Home -> HomeScreen(store) {
                store.session = false
                store.salusToken = ""
                password.value = ""
                // The logout call runs on the IO dispatcher and is not awaited; the route changes
                // at once, and the job belongs to this composable's remembered scope.
                scope.launch(Dispatchers.IO) { SalesApi.logout() }
                route = Route.SignIn
            }
        }
    }
}

@Composable
private fun FloodStep(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) { content() }
}

/** Step 2: the secret and its otpauth:// URI, to be added to Google Authenticator. */
@Composable
private fun FloodEnrollContent(store: AuthStore, onBack: () -> Unit, onNext: () -> Unit) {
    val issuer = Uri.encode(BuildConfig.TOTP_ISSUER)
    // Issuer and email are percent-encoded so characters such as ':' or '@' cannot split the
    // label; the SHA1 algorithm, 6 digits and 30 s period match what Totp.code computes.
    val uri = "otpauth://totp/$issuer:${Uri.encode(store.email)}?secret=${store.totpSecret}&issuer=$issuer&algorithm=SHA1&digits=6&period=30"
    CommandTitle(20)
    Spacer(Modifier.height(8.dp))
    Text("Google Authenticator", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Ink)
    Spacer(Modifier.height(6.dp))
    Text("Add this key to Google Authenticator (Enter a setup key), or open the link on this device.", color = Muted, fontSize = 14.sp)
    Spacer(Modifier.height(16.dp))
    // SelectionContainer lets the secret and the link be selected and copied by hand.
    SelectionContainer {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(store.totpSecret, color = Gold, fontFamily = FontFamily.Monospace, fontSize = 18.sp)
            Text(uri, color = Muted, fontFamily = FontFamily.Monospace, fontSize = 12.sp)
        }
    }
    Spacer(Modifier.height(16.dp))
    GoldButton(label = "Continue", onClick = onNext)
    TextButton(onClick = onBack) { Text("Back", color = Ember) }
}
