/*
 * Thrown by WalletApi for non-2xx replies; code holds the HTTP status.
 */
package com.brarafen.nativeapp

class WalletApiException(message: String, val code: Int = 0) : Exception(message)
