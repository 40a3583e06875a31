package com.brarafen.nativeapp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * The request of the Academy and Docs clients: method, URL and JSON body -> (HTTP status, parsed body).
 * Non-2xx answers are returned, not thrown; a non-JSON body is kept under "raw".
 */
internal fun acmeRequest(method: String, url: String, body: JSONObject? = null): Pair<Int, JSONObject> {
    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = method
        connectTimeout = 10_000
        readTimeout = 20_000
        setRequestProperty("Accept", "application/json")
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }
    }
    try {
        val code = conn.responseCode
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        val json = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { JSONObject().put("raw", text) }
        return code to json
    } finally {
        conn.disconnect()
    }
}
