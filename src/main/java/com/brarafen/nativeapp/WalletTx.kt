package com.brarafen.nativeapp

/**
 * timestamp is kept as text. The samples use display strings such as "Today, 14:22".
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
