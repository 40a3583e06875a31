package com.brarafen.nativeapp

/**
 * usdValue is the whole holding, not a unit price: 1.85 ETH at 3200.00 carries 5920.00.
 */
data class WalletAsset(
    val symbol: String,
    val name: String,
    val balance: Double,
    val usdValue: Double,
    val network: String = "JIL L1"
)
