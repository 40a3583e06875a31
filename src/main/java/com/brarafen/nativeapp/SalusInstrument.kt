package com.brarafen.nativeapp

/**
 * name falls back to the id when the portal sends none.
 */
data class SalusInstrument(val id: String, val name: String, val status: String)
