package com.brarafen.nativeapp

/**
 * timestamp is kept as text, as the server sends it.
 */
data class WalletTx(
    val id: String,
    val type: String, // e.g. SEND, RECEIVE, WRAP
    val asset: String,
    val amount: Double,
    val target: String,
    val timestamp: String,
    val status: String // e.g. CONFIRMED, SETTLED
)
