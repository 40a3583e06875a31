/*
 * Immutable record of one invoice with its deal, customer, status and days overdue.
 */
package com.brarafen.nativeapp

data class SalesInvoice(val id: String, val dealName: String, val customerName: String, val status: String, val daysOverdue: Int)
