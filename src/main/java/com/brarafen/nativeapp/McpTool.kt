package com.brarafen.nativeapp

// MCP tool model
data class McpTool(
    val name: String,
    val description: String,
    val category: String = "general"
)
