package com.brarafen.nativeapp

/**
 * A doc is named by its id, which the list shows and getDocContent reads.
 */
data class DocEntry(val id: String)
