package com.brarafen.nativeapp

/**
 * accession and test are "" when the portal omits them.
 */
data class SalusOrder(val id: String, val accession: String, val test: String, val status: String)
