/*
 * Small Compose pieces of the MCP console screen: a header row with a back button, a
 * surface-coloured result panel, a tool count heading and one entry per tool. Each takes plain
 * values and keeps no state, so the screen that calls them owns the result text and the tool list.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

@Composable
fun McpBackRow(onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        BackButton(onBack)
        Text("MCP console", style = MaterialTheme.typography.headlineSmall)
    }
}

@Composable
fun McpResultRow(result: String) {
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)).padding(16.dp)) {
        Text("Result", style = MaterialTheme.typography.titleMedium)
        // The result is shown verbatim in a monospace face, so whatever layout the text carries
        // stays as sent.
        Text(result, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun McpToolsHeaderRow(tools: List<McpTool>) {
    // The count comes from the list passed in, so it reads (0) until the caller has tools.
    Text("Tools (${tools.size})", style = MaterialTheme.typography.titleMedium)
}

@Composable
fun McpToolItem(tool: McpTool) {
    Column(Modifier.fillMaxWidth()) {
        Text("${tool.name} · ${tool.category}", style = MaterialTheme.typography.titleSmall)
        Text(tool.description, style = MaterialTheme.typography.bodySmall, color = Muted)
    }
}
