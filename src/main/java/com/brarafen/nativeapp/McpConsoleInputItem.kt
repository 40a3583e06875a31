/*
 * Renders the card where a user types an MCP prompt and starts it, with all state hoisted to the
 * caller so McpRunningRow can read and update the same MutableState objects. The text field and
 * Run button read running to lock themselves during execution, while err and resultText are
 * cleared at each start and filled later by the runner. A second button launches HostActivity from
 * the given Context.
 */
package com.brarafen.nativeapp

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarafen.nativeapp.api.HostActivity

/**
 * Only the Run button changes running, err and resultText here. The prompt itself is executed by
 * McpRunningRow, which runs it whenever running turns true.
 */
@Composable
internal fun McpPromptRow(
    prompt: MutableState<String>,
    running: MutableState<Boolean>,
    err: MutableState<String>,
    resultText: MutableState<String>,
    ctx: Context
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Execute MCP Instruction", style = MaterialTheme.typography.titleMedium)
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Locked while running so that the prompt McpRunningRow reads cannot be edited mid-run.
        OutlinedTextField(
            value = prompt.value,
            onValueChange = { prompt.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Prompt") },
            enabled = !running.value,
            minLines = 3
        )
        
        // The error line appears only for a non-empty message, and Run clears err to an empty
        // string, so an old failure disappears as soon as a new run starts.
        if (err.value.isNotEmpty()) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(err.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        
        Spacer(modifier = Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Enabled only when idle and the prompt has non-whitespace text, so a prompt of just
            // spaces cannot be run and a second tap during a run cannot trigger it again.
            Button(
                onClick = { running.value = true; err.value = ""; resultText.value = "" },
                enabled = !running.value && prompt.value.isNotBlank()
            ) {
                // The label follows running, so it switches back to Run once McpRunningRow sets
                // running to false after either success or failure.
                if (running.value) {
                    CircularProgressIndicator(
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp)
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                    Text("Running")
                } else {
                    Text("Run")
                }
            }
            Spacer(modifier = Modifier.size(12.dp))
            // This button does not depend on running, so the host screen can be opened even while
            // a prompt is executing.
            OutlinedButton(onClick = { ctx.startActivity(Intent(ctx, HostActivity::class.java)) }) {
                Text("Open Host")
            }
        }
    }
}
