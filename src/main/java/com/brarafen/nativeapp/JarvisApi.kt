/*
 * Sends a chat history to a chat-completions service and returns the text of the first reply. chat
 * builds the JSON body and resolves the base URL through normalizeHost. It hands the body to post
 * for the HTTP exchange, then picks the reply out of the parsed response. post throws on any
 * non-2xx status, so callers get either text or an exception.
 */
package com.brarafen.nativeapp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** Minimal client for an OpenAI-compatible chat completions service. */
object JarvisApi {
    /** Default service origin. */
    const val DEFAULT_HOST = "http://localhost:8000"

    fun normalizeHost(host: String): String {
        val h = host.trim().trimEnd('/')
        if (h.isEmpty()) return DEFAULT_HOST
        return if (h.startsWith("http://") || h.startsWith("https://")) h else "http://$h"
    }

    /** POST /v1/chat/completions → assistant text. */
    fun chat(host: String, apiKey: String, model: String, messages: List<JarvisMessage>): String {
        val body = JSONObject().apply {
            put("model", model)
            val arr = JSONArray()
            for (m in messages) arr.put(JSONObject().put("role", m.role).put("content", m.content))
            put("messages", arr)
        }
        val url = normalizeHost(host) + "/v1/chat/completions"
        val raw = post(url, body, apiKey)
        val choices = JSONObject(raw).optJSONArray("choices")
        // A missing or empty choices array yields a placeholder string instead of an error.
        if (choices == null || choices.length() == 0) return "(no response)"
        // Only the first choice is read, and a missing message, missing content or blank content
        // all yield the same placeholder.
        return choices.getJSONObject(0).optJSONObject("message")?.optString("content")?.ifBlank { "(empty response)" }
            ?: "(empty response)"
    }

    private fun post(url: String, body: JSONObject, apiKey: String): String {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 90_000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
            // A blank key leaves out the Authorization header entirely.
            if (apiKey.isNotBlank()) setRequestProperty("Authorization", "Bearer $apiKey")
        }
        try {
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            // Error statuses are read from errorStream, which can be null, so the body falls back
            // to an empty string.
            val text = (if (code in 200..299) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText() ?: ""
            // The exception message keeps at most 400 characters of the response body.
            if (code !in 200..299) throw RuntimeException("HTTP $code: ${text.take(400).ifBlank { "(no body)" }}")
            return text
        } finally {
            // Runs after both a normal return and a throw.
            conn.disconnect()
        }
    }
}
