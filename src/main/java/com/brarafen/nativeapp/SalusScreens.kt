/*
 * Shows a home screen that first makes sure a session token exists, then lists panels that each
 * fetch their own data. SalusHome reads the saved token from AuthStore. If the token is blank, it
 * signs in once, off the main thread, with the stored email and password, and writes the new token
 * back to the store. A spinner shows until that finishes. Then the screen shows either an error or
 * four SalusPanel items, each given a suspend loader that captures the token. Signing out is left
 * to the caller's callback.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SalusHome(store: AuthStore, onSignOut: () -> Unit) {
    // Sign in with the stored credentials unless a token is already saved.
    var token by remember { mutableStateOf(store.salusToken) }
    // Stays empty unless sign-in fails or credentials are missing; the blank-token branch below
    // falls back to a generic message when it is empty.
    var loginError by remember { mutableStateOf("") }
    // Starts true so the spinner shows on first composition; every path through the effect sets it
    // back to false.
    var loading by remember { mutableStateOf(true) }

    // Keyed on Unit, so the effect runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        if (token.isBlank()) {
            if (store.email.isBlank() || store.password.isBlank()) {
                loginError = "No stored credentials to sign in with."
                loading = false
                return@LaunchedEffect
            }
            // runCatching turns any exception from login into a failed Result, so it becomes
            // loginError instead of escaping the coroutine; the IO dispatcher keeps the network
            // call off the main thread.
            val result = withContext(Dispatchers.IO) { runCatching { SalusApi.login(store.email, store.password) } }
            // Only the first component of the returned pair is kept; it goes into both the state
            // and the store, so a later entry into this screen finds a non-blank token and skips
            // sign-in.
            result
                .onSuccess { (newToken, _) -> token = newToken; store.salusToken = newToken }
                .onFailure { loginError = it.message ?: "sign-in to portal.example failed" }
            loading = false
        } else {
            loading = false
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            JilMark(Modifier.size(72.dp))
            Spacer(Modifier.height(12.dp))
            Text("JIL Wallet", style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(4.dp))
            Text(store.email, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(20.dp))
        }

        when {
            // Checked before the token, so nothing but the spinner shows while sign-in is still
            // running.
            loading -> item { CircularProgressIndicator() }
            token.isBlank() -> item {
                Text(loginError.ifBlank { "Not signed in to portal.example." },
                    color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            else -> {
                // Each loader closes over the token value from this composition.
                item { SalusPanel("Instruments", "Status and calibration.") { SalusApi.instruments(token) } }
                item { SalusPanel("Runs", "Lab workflow on this device.") { SalusApi.orders(token) } }
                item { SalusPanel("Release", "Orders awaiting result entry or authorization.") { SalusApi.orders(token) } }
                item { SalusPanel("Audit", "Who touched what, when.") { SalusApi.audit(token) } }
            }
        }

        item {
            Spacer(Modifier.height(12.dp))
            TextButton(onClick = onSignOut) { Text("Sign out") }
        }
    }
}

@Composable
private fun <T> SalusPanel(title: String, subtitle: String, load: suspend () -> List<T>) {
    var rows by remember { mutableStateOf<List<T>?>(null) }
    var error by remember { mutableStateOf("") }

    // Keyed on title, so a recomposition that passes a different loader or token does not fetch
    // again.
    LaunchedEffect(title) {
        withContext(Dispatchers.IO) { runCatching { load() } }
            .onSuccess { rows = it }
            .onFailure { error = it.message ?: "unavailable" }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(4.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(4.dp))
            .padding(16.dp)
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(8.dp))
        // Branch order matters: an error hides any rows, and null rows mean the load is still
        // running. The !! calls come after the null check, so they always see a list. For example,
        // a loader that returns three rows shows "3 item(s).".
        when {
            error.isNotBlank() ->
                Text(error, color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall)
            rows == null ->
                Text("Loading...", style = MaterialTheme.typography.bodySmall)
            rows!!.isEmpty() ->
                Text("Nothing to show.", style = MaterialTheme.typography.bodySmall)
            else ->
                Text("${rows!!.size} item(s).", style = MaterialTheme.typography.bodySmall)
        }
    }
}
