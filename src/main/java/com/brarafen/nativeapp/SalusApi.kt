/*
 * Reads the portal's JSON API over HttpURLConnection. login posts credentials and returns a bearer
 * token paired with the account email. instruments, orders and audit each GET one resource with a
 * token and map the JSON into model objects. Every call goes through request, which adds the
 * Bearer header when given a token and returns the status with the body. get turns non-2xx
 * statuses into SalusException before any parsing.
 */
package com.brarafen.nativeapp

import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Read-only client for the portal's `/api/v1` endpoints, using platform HttpURLConnection.
 */
object SalusApi {
    const val HOST = "https://lab-portal.example"
    private const val BASE = "$HOST/api/v1"

    @Throws(SalusException::class, IOException::class, JSONException::class)
    fun login(email: String, password: String): Pair<String, String> {
        // Building the payload with JSONObject gives the email and password JSON escaping.
        val payload = JSONObject().put("email", email).put("password", password).toString()
        val (status, body) = request("$BASE/auth/login", "POST", payload, null)
        // An empty or non-JSON body becomes an empty object, so the status checks below still run
        // and fall back to default messages.
        val json = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
        // This is checked before the generic status test so an MFA challenge gets its own message
        // instead of the server's.
        if (status == 401 && json.optBoolean("mfaRequired")) {
            // The server asks for its own MFA step, which this client does not send.
            throw SalusException(
                "This LITS account has server-side MFA enabled. This app's Google Authenticator step unlocks the app locally; it does not carry a code to lab-portal.example yet.",
                status,
            )
        }
        if (status !in 200..299) {
            // The server's message field is preferred; for example, a 403 with an unparseable body
            // throws "sign-in failed" with code 403.
            throw SalusException(json.optString("message", "sign-in failed"), status)
        }
        val token = json.optString("token")
        // A success status without a token still fails.
        if (token.isBlank()) throw SalusException("sign-in succeeded but no token was returned", status)
        // This falls back to the entered email when the user object or its email is missing or
        // blank.
        val returnedEmail = json.optJSONObject("user")?.optString("email") ?: ""
        return token to returnedEmail.ifBlank { email }
    }

    fun instruments(token: String): List<SalusInstrument> {
        val body = get("$BASE/instruments", token)
        // The body must be a top-level JSON array, or JSONArray throws JSONException.
        val arr = JSONArray(body)
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            SalusInstrument(
                id = o.optString("id"),
                name = o.optString("name", o.optString("id")),
                status = o.optString("status", "unknown"),
            )
        }
    }

    fun orders(token: String): List<SalusOrder> {
        val body = get("$BASE/orders", token)
        // The list is accepted under items or rows, and becomes empty when neither exists; the
        // body itself must still be a JSON object.
        val arr = JSONObject(body).optJSONArray("items") ?: JSONObject(body).optJSONArray("rows") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            SalusOrder(
                id = o.optString("id"),
                accession = o.optString("accessionNo", o.optString("accession_no", "")),
                test = o.optString("testName", o.optString("test_name", "")),
                status = o.optString("status", "unknown"),
            )
        }
    }

    fun audit(token: String): List<SalusAuditEvent> {
        val body = get("$BASE/audit", token)
        // A missing events array yields an empty list.
        val arr = JSONObject(body).optJSONArray("events") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            SalusAuditEvent(
                at = o.optString("at"),
                actor = o.optString("actorEmail", o.optString("actor_email", "system")),
                kind = o.optString("kind"),
                detail = if (o.isNull("detail")) "" else o.opt("detail")?.toString() ?: "",
            )
        }
    }

    @Throws(SalusException::class, IOException::class)
    private fun get(url: String, token: String): String {
        val (status, body) = request(url, "GET", null, token)
        if (status !in 200..299) {
            val msg = try {
                // The JSON message field is used when present; otherwise the first 160 characters
                // of the raw body are used, which truncates an HTML error page, for example.
                JSONObject(body).optString("message", body.take(160))
            } catch (e: Exception) {
                body.take(160)
            }
            throw SalusException(msg, status)
        }
        return body
    }

    @Throws(IOException::class)
    private fun request(url: String, method: String, payload: String?, token: String?): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Connect and read each time out after 8000 ms, surfacing as an IOException.
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.requestMethod = method
        connection.setRequestProperty("Accept", "application/json")
        // login passes no token, so it sends no Authorization header.
        if (!token.isNullOrBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
        try {
            // Only calls with a payload enable output and send a JSON body.
            if (payload != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(payload.toByteArray()) }
            }
            connection.instanceFollowRedirects = true
            val status = connection.responseCode
            // Non-2xx bodies come from errorStream, because inputStream throws for error statuses.
            // This lets callers see the status instead of an exception.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            // errorStream can be null when there is no body, so the result falls back to an empty
            // string; otherwise the whole stream is read as UTF-8.
            val body = stream?.let { InputStreamReader(it, Charsets.UTF_8).buffered(8 * 1024).readText() } ?: ""
            return status to body
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect()
        }
    }
}
