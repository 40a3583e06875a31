/*
 * Immutable bundle of a queue count, an invoice list and a separate list of overdue invoices.
 */
package com.brarafen.nativeapp

data class SalesFinanceWorkspace(val queueCount: Int, val invoices: List<SalesInvoice>, val overdue: List<SalesInvoice>)
