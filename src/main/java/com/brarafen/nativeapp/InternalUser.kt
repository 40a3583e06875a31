/*
 * Immutable record of one user read from the admin API.
 */
package com.brarafen.nativeapp

data class InternalUser(
    val id: String,
    val email: String,
    val name: String,
    val role: String,
    val domains: List<String>,
    val status: String
)
