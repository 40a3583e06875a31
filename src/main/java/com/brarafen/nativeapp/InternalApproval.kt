/*
 * Immutable record of one approval request read from the admin API.
 */
package com.brarafen.nativeapp

data class InternalApproval(
    val id: String,
    val userEmail: String,
    val domain: String,
    val requestedRole: String,
    val requestedAt: String,
    val status: String
)
