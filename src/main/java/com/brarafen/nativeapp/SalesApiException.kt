package com.brarafen.nativeapp

/**
 * code holds the HTTP status, or 0 for network and parsing failures.
 */
class SalesApiException(message: String, val code: Int = 0) : Exception(message)
