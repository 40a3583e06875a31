package com.brarafen.nativeapp

/**
 * One approval row built by SalesApi.approvals; missing fields are empty strings.
 */
data class SalesApproval(
  val id: String,
  val status: String,
  val dealName: String,
  val customerName: String,
  val requestedByName: String,
  val createdAt: String,
)
