/*
 * Calls a fixed control-plane host over REST for health checks, tool listing and prompt execution.
 * Each public call goes through request, which attaches the shared session cookie and attestation
 * ticket when they are non-blank and sends an optional JSON body. request returns the parsed
 * object, or throws McpApiException on a non-2xx status. The two @Volatile fields are shared
 * state, so whatever sets them affects every later request from any thread. listTools turns
 * failures into a built-in list, while checkHealth and executePrompt let exceptions propagate.
 */
package com.brarafen.nativeapp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * MCP Control Plane REST client. Each request carries the session cookie and the
 * attestation ticket when they are set.
 */
object McpApi {
    const val HOST = "https://mcp.example"
    @Volatile var sessionCookie: String = ""   // sent as the Cookie header
    @Volatile var attestTicket: String = ""    // X-MCP-Attestation
    /**
     * True once sessionCookie holds any non-blank value; the value itself is not checked.
     */
    val signedIn: Boolean get() = sessionCookie.isNotBlank()

    /** GET /health — returns the raw JSON object. */
    fun checkHealth(): JSONObject = request("GET", "/health").first

    /** GET /api/mcp/tools — list available MCP tools. Falls back to known capabilities on error. */
    fun listTools(): List<McpTool> {
        // Any exception from request is caught here, so the fixed list below is returned instead.
        val get = runCatching { request("GET", "/api/mcp/tools").first }
        if (get.isSuccess) {
            val obj = get.getOrThrow()
            // Accepts either a tools or an items array. If neither exists, orEmpty gives an empty
            // list, so a successful but unexpected response returns no tools rather than the fixed
            // list.
            val arr = obj.optJSONArray("tools") ?: obj.optJSONArray("items")
            return arr.orEmpty().map {
                McpTool(
                    name = it.optString("name", "tool"),
                    description = it.optString("description", "MCP Tool"),
                    category = it.optString("category", "estate")
                )
            }
        }
        // Fixed list of known tools when the request fails
        return listOf(
            McpTool("estate-verify", "Read-only audit of estate drift against map"),
            McpTool("repo-index", "Regenerate REPO_INDEX.md across /opt checkouts"),
            McpTool("db-query", "Execute validated queries across Postgres clusters"),
            McpTool("tunnel-status", "Query Cloudflare Argo tunnel health and connections"),
            McpTool("metrics-refresh", "Recount measured rows in METRICS.json")
        )
    }

    /** POST /api/mcp/execute — send prompt to MCP Control Plane for routing/execution. */
    fun executePrompt(prompt: String, sessionId: String = ""): McpExecutionResult {
        val body = JSONObject()
            .put("prompt", prompt)
            .put("sessionId", sessionId.ifEmpty { "session-" + System.currentTimeMillis() })
        
        val startTime = System.currentTimeMillis()
        val resp = request("POST", "/api/mcp/execute", body).first
        // Latency covers the whole call, including connecting and reading the body.
        val latency = System.currentTimeMillis() - startTime
        
        return McpExecutionResult(
            success = resp.optBoolean("success", true),
            output = resp.optString("output", resp.optString("result", "Execution completed.")),
            durationMs = latency
        )
    }

    // ---- networking ----
    private fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        captureCookie: Boolean = false
    ): Pair<JSONObject, String?> {
        val conn = (URL(HOST + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10_000
            readTimeout = 45_000
            // Redirects are not followed, so a 3xx status lands in the non-2xx branch and throws.
            instanceFollowRedirects = false
            setRequestProperty("Accept", "application/json")
            if (sessionCookie.isNotBlank()) setRequestProperty("Cookie", sessionCookie)
            if (attestTicket.isNotBlank()) setRequestProperty("X-MCP-Attestation", attestTicket)
        }
        if (body != null) {
            conn.doOutput = true
            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("Content-Length", bytes.size.toString())
            conn.outputStream.use { it.write(bytes) }
        }
        val code = conn.responseCode
        // Set-Cookie is read only when captureCookie is true; otherwise the second element of the
        // pair is null.
        val set = if (captureCookie) conn.headerFields["Set-Cookie"]?.firstOrNull() else null
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (code !in 200..299) {
            // Uses the server's error field as the exception message when present, and falls back
            // to the status and path when the body is not JSON or lacks the field.
            val msg = runCatching { JSONObject(text).optString("error") }.getOrNull()?.takeIf { it.isNotBlank() }
            throw McpApiException(msg ?: "HTTP $code from $path", code)
        }
        // A blank body gives an empty object and non-JSON text is wrapped under raw, so a 2xx
        // response never fails on parsing.
        val obj = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse {
            JSONObject().put("raw", text)
        }
        return obj to set
    }
}

/** Object entries of the array; non-object entries are skipped. */
private fun JSONArray?.orEmpty(): List<JSONObject> {
    // A null array gives an empty list.
    if (this == null) return emptyList()
    return (0 until length()).mapNotNull { this.optJSONObject(it) }
}
