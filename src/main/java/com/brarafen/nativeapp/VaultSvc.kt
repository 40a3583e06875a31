/*
 * Holds one service's health result: its name, ok flag and detail text.
 */
package com.brarafen.nativeapp

data class VaultSvc(val name: String, val ok: Boolean, val detail: String)
