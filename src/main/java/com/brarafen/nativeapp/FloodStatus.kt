/*
 * Snapshot of service status with counts, ledger state, gates and devices.
 */
package com.brarafen.nativeapp

/**
 * ledgerValid may be null, and deviceCount can differ from devices.size.
 */
data class FloodStatus(
    val service: String,
    val version: String,
    val abortLatched: Boolean,
    val occupants: Int,
    val deviceCount: Int,
    val ledgerEntries: Int,
    val ledgerValid: Boolean?,
    val ledgerTip: String,
    val allPass: Boolean,
    val gates: List<FloodGate>,
    val devices: List<FloodDevice>,
    val vftNote: String,
)
