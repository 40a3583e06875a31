/*
 * Pairs a gate name with its pass flag, and equality compares both fields.
 */
package com.brarafen.nativeapp

data class FloodGate(val name: String, val ok: Boolean)
