/*
 * Runs a screen of its own that shows the MCP host address and the answer of one health check. The
 * address shows at once; the check runs on the IO dispatcher when the content first composes and
 * replaces Checking… with the answer's text or a failure message.
 */
package com.brarafen.nativeapp.api

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarafen.nativeapp.JilTheme
import com.brarafen.nativeapp.McpApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The MCP control plane's host: its address and its health answer. */
class HostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            JilTheme {
                // remember keeps the text only for this composition, so recreating the activity
                // shows Checking… and runs the check again.
                var health by remember { mutableStateOf("Checking…") }
                LaunchedEffect(Unit) {
                    health = withContext(Dispatchers.IO) {
                        // runCatching turns any error into text, so the screen ends with a
                        // readable line either way.
                        runCatching { McpApi.checkHealth().toString() }.getOrElse { "Health check failed: ${it.message}" }
                    }
                }
                Surface(Modifier.fillMaxSize().safeDrawingPadding()) {
                    Column(Modifier.padding(24.dp)) {
                        Text("MCP host", style = MaterialTheme.typography.headlineSmall)
                        Text(McpApi.HOST, style = MaterialTheme.typography.titleMedium)
                        Text(health, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
