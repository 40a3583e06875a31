/*
 * Immutable record of a compute state: status, mode, two flags and last backend.
 */
package com.brarafen.nativeapp

data class FloodCompute(val status: String, val mode: String, val willUseGex: Boolean, val keyOk: Boolean, val lastBackend: String)
