package com.brarafen.nativeapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun McpRunningRow(running: MutableState<Boolean>, prompt: MutableState<String>, resultText: MutableState<String>, err: MutableState<String>) {
    // Executes the prompt off the main thread each time the running flag turns true; the reset to
    // false below starts no second run.
    LaunchedEffect(running.value) {
        if (!running.value) return@LaunchedEffect
        val outcome = withContext(Dispatchers.IO) {
            runCatching { McpApi.executePrompt(prompt.value) }
        }
        // Cleared before either outcome is published, so the Run button re-enables after both
        // success and failure.
        running.value = false
        outcome.onSuccess { resultText.value = it.output }
        // An exception without a message still shows a fixed error text.
        outcome.onFailure { err.value = it.message ?: "Execution failed" }
    }
}
