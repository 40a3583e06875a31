/*
 * Immutable value type holding one sales deal, including its estimated value, currency and
 * idle-day count.
 */
package com.brarafen.nativeapp

data class SalesDeal(val id: String, val name: String, val stage: String, val customerName: String, val ownerName: String, val estValue: Double, val currency: String, val idleDays: Int)
