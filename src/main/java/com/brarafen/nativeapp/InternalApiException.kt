/*
 * Error for a failed request, holding the HTTP status code, which defaults to 0.
 */
package com.brarafen.nativeapp

class InternalApiException(message: String, val code: Int = 0) : Exception(message)
