/*
 * Exception that carries a message and an integer code, which defaults to zero.
 */
package com.brarafen.nativeapp

class FloodException(message: String, val code: Int = 0) : Exception(message)
