/*
 * Builds a scrolling console screen that owns its prompt, running flag, result and error state and
 * hands them to child rows, while fetching the tool list once in the background.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun McpConsoleScreen(store: AuthStore, onBack: () -> Unit) {
    // These holders are passed to the child rows as MutableState objects rather than values, so
    // those rows can both read and change them.
    val prompt = remember { mutableStateOf("") }
    val running = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf("") }
    val err = remember { mutableStateOf("") }
    val ctx = LocalContext.current
    var tools by remember { mutableStateOf<List<McpTool>>(emptyList()) }

    // Load the tool list once, off the main thread.
    LaunchedEffect(Unit) {
        // Until this returns, tools stays empty, so the header and item list first render with no
        // tools.
        tools = withContext(Dispatchers.IO) { McpApi.listTools() }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { McpBackRow(onBack = onBack) }
        item { McpPromptRow(prompt, running, err, result, ctx) }
        // Reading .value here subscribes this content to the state, so the running and result rows
        // appear or disappear on recomposition as the state changes.
        if (running.value) item { McpRunningRow(running, prompt, result, err) }
        if (result.value.isNotEmpty()) item { McpResultRow(result.value) }
        item { McpToolsHeaderRow(tools) }
        items(tools) { tool -> McpToolItem(tool) }
    }
}
