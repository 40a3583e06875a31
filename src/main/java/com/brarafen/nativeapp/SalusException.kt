package com.brarafen.nativeapp

/**
 * status is the portal's HTTP status.
 */
class SalusException(message: String, val status: Int = 0) : Exception(message)
