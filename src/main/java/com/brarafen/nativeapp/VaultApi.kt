package com.brarafen.nativeapp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Minimal read-only client for the vault facade. Calls GET /health on each
 * service and surfaces the JSON bodies for the Vault screen.
 */
object VaultApi {
    const val HOST = "https://records.example"

    private val SERVICES = listOf(
        "console", "library", "session", "authz", "audit", "hardpull",
        "share", "render", "outbound", "retention", "incident", "crmsync", "slack"
    )

    /** Facade self-description at the root, or the start of the raw body. */
    fun catalog(): String = get("$HOST/").let { body ->
        try { JSONObject(body).optString("note", body.take(180)) } catch (_: Exception) { body.take(180) }
    }

    /** Fan out a GET /health per service and report ok/detail. */
    fun health(): List<VaultSvc> = SERVICES.map { name ->
        try {
            val body = get("$HOST/$name/health")
            val json = JSONObject(body)
            // A body without an "ok" flag still counts as healthy when it names a "service".
            val ok = json.optBoolean("ok", json.has("service"))
            VaultSvc(json.optString("service", name), ok, body.take(160))
        } catch (e: Exception) {
            // Any failure, including a non-JSON body, marks only this service as down and leaves
            // the rest of the fan-out running.
            VaultSvc(name, false, e.message ?: "unreachable")
        }
    }

    private fun get(url: String): String {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 8000
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
            instanceFollowRedirects = true
        }
        return try {
            val code = conn.responseCode
            // Non-2xx bodies are still read so the error JSON reaches the caller. A null error
            // stream throws here, and health() reports that as a down service.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            stream!!.bufferedReader().readText()
        } finally {
            // Runs even when reading the body throws.
            conn.disconnect()
        }
    }
}
