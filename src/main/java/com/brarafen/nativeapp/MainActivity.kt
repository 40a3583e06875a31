/*
 * Hosts the Compose UI and picks up a sales session id delivered by deep link. onCreate checks the
 * launching intent and onNewIntent checks later ones, both through takeSalesSession. That method
 * acts only on VIEW intents carrying a non-blank sid query parameter, which it hands to SalesApi
 * as a cookie string.
 */
package com.brarafen.nativeapp

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val store = AuthStore(this)
        takeSalesSession(intent)
        setContent {
            JilTheme { NativeRoot(store) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeSalesSession(intent)
    }

    // Return leg of the Google sign-in: a VIEW intent (jilnative://sales?sid=...) carries the sales session id.
    private fun takeSalesSession(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW) return
        intent.data?.getQueryParameter("sid")?.takeIf { it.isNotBlank() }?.let { SalesApi.setSessionCookie("sid=$it") }
    }
}
