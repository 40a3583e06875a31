/*
 * Groups a fusion string, a list of occupants and a watch string together.
 */
package com.brarafen.nativeapp

data class FloodScene(val fusion: String, val occupants: List<FloodOccupant>, val watch: String)
