package com.brarafen.nativeapp

/**
 * Carries the HTTP status from McpApi.request along with the message, and code defaults to 0.
 */
class McpApiException(message: String, val code: Int = 0) : Exception(message)
