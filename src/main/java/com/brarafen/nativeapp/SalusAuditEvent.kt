/*
 * Immutable audit entry from SalusApi.audit; detail is empty when absent or JSON null.
 */
package com.brarafen.nativeapp

data class SalusAuditEvent(val at: String, val actor: String, val kind: String, val detail: String)
