/*
 * Wraps three admin JSON endpoints: listing users, listing approvals, and posting an approve or
 * reject decision. Every public method goes through request, which adds the attestation header
 * when attestTicket is non-blank, writes an optional JSON body, and throws InternalApiException on
 * any status outside 200..299. Responses are parsed leniently: each list accepts either its named
 * array or "items", and missing fields fall back to defaults. attestTicket is shared state read on
 * every call, so it must be set before requests that need the header.
 */
package com.brarafen.nativeapp

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object InternalApi {
    const val HOST = "https://internal.acme.example"

    /**
     * Volatile so a ticket set on one thread is seen by requests on other threads; blank means the
     * header is left out.
     */
    @Volatile
    var attestTicket: String = ""

    @Throws(IOException::class, JSONException::class, InternalApiException::class)
    private fun request(method: String, path: String, body: JSONObject?): Pair<JSONObject, String?> {
        val url = URL("$HOST$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 10 s to connect and 20 s to read.
            connectTimeout = 10_000
            readTimeout = 20_000
            setRequestProperty("Accept", "application/json")
            if (attestTicket.isNotBlank()) {
                setRequestProperty("X-Internal-Attestation", attestTicket)
            }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                // Length is the UTF-8 byte count, not the character count, so "é" counts as 2.
                setRequestProperty("Content-Length", bytes.size.toString())
                outputStream.use { it.write(bytes) }
            }
        }
        val code = conn.responseCode
        // errorStream can be null, and then the body falls back to an empty string.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val resp = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        if (code !in 200..299) {
            // The error body is read, but the message carries only the status code and path.
            throw InternalApiException("HTTP $code from $path", code)
        }
        // Non-JSON bodies are wrapped under "raw" instead of failing
        val jsonObj = if (resp.isBlank()) JSONObject() else try {
            JSONObject(resp)
        } catch (e: Throwable) {
            JSONObject().put("raw", resp)
        }
        return Pair(jsonObj, null)
    }

    @Throws(IOException::class, JSONException::class, InternalApiException::class)
    fun listUsers(): List<InternalUser> {
        // Every failure, including HTTP errors, is thrown to the caller.
        val resObj = request("GET", "/admin/api/users", null).first
        // An object with neither key yields an empty list.
        val arr = resObj.optJSONArray("users") ?: resObj.optJSONArray("items")
        // Entries that are not objects are dropped, and each missing field takes the default given
        // here.
        return arr.orEmpty().map { o ->
            InternalUser(
                id = o.optString("id"),
                email = o.optString("email"),
                name = o.optString("name", "User"),
                role = o.optString("role", "Viewer"),
                domains = o.optJSONArray("domains").orStringList(),
                status = o.optString("status", "ACTIVE")
            )
        }
    }

    @Throws(IOException::class, JSONException::class, InternalApiException::class)
    fun listApprovals(): List<InternalApproval> {
        val resObj = request("GET", "/admin/api/approvals", null).first
        val arr = resObj.optJSONArray("approvals") ?: resObj.optJSONArray("items")
        // userEmail falls back to "email" when "user_email" is absent, and requestedRole falls
        // back to "role" in the same way.
        return arr.orEmpty().map { o ->
            InternalApproval(
                id = o.optString("id"),
                userEmail = o.optString("user_email", o.optString("email")),
                domain = o.optString("domain"),
                requestedRole = o.optString("requested_role", o.optString("role")),
                requestedAt = o.optString("requested_at", "Recent"),
                status = o.optString("status", "PENDING")
            )
        }
    }

    @Throws(IOException::class, JSONException::class, InternalApiException::class)
    fun decideApproval(id: String, approve: Boolean): JSONObject {
        // Sends {"decision":"APPROVE"} or {"decision":"REJECT"}.
        val body = JSONObject().put("decision", if (approve) "APPROVE" else "REJECT")
        // id is placed into the path exactly as given.
        return request("POST", "/admin/api/approvals/$id/decide", body).first
    }
}

private fun JSONArray?.orEmpty(): List<JSONObject> {
    if (this == null) return emptyList()
    // optJSONObject gives null for elements that are not objects, and those are removed, so
    // [{"id":"1"}, 5] yields one entry.
    return List(length()) { optJSONObject(it) }.filterNotNull()
}

private fun JSONArray?.orStringList(): List<String> {
    if (this == null) return emptyList()
    // Empty strings are removed, so ["a", ""] yields ["a"].
    return List(length()) { optString(it) }.filter { it.isNotEmpty() }
}
