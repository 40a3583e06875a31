package com.brarafen.nativeapp

// A single MCP tool execution
data class McpExecutionResult(
    val success: Boolean,
    val output: String,
    val durationMs: Long = 0
)
