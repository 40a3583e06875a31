/*
 * Describes an occupant by name and detail, with the height kept as text.
 */
package com.brarafen.nativeapp

data class FloodOccupant(val name: String, val detail: String, val height: String)
