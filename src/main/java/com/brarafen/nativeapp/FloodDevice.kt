/*
 * Immutable record of one device: its id, kind, status and safety class.
 */
package com.brarafen.nativeapp

data class FloodDevice(val id: String, val kind: String, val status: String, val safetyClass: String)
