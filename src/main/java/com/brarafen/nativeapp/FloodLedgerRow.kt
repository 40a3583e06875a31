/*
 * One ledger row holding a sequence number, time, event, summary and hash.
 */
package com.brarafen.nativeapp

data class FloodLedgerRow(val seq: Int, val time: String, val event: String, val summary: String, val hash: String)
