/*
 * Wraps a JSON-over-HTTP service in typed reads and in mutations that return the raw reply. Every
 * public call goes through get or post into request, which normalizes the host, adds the optional
 * key header and the shared attestTicket header, sends any JSON body, and turns the reply text
 * into a JSONObject via parse. Typed reads then map that object into data classes, with defaults
 * for every missing field. attestTicket is the only mutable state and is read by every request, so
 * a ticket set after attestation is sent on all later calls. Disallowed status codes and transport
 * failures both surface as FloodException.
 */
package com.brarafen.nativeapp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** Thin HTTP JSON client for the MerigForge / iFlood service. */
object FloodApi {
    /**
     * Used by normalizeHost when the operator leaves the host blank or types local.
     */
    const val DEFAULT_HOST = "https://floodhost.example/iflood"
    const val LAN_HINT = "http://192.168.4.250:8888"

    /**
    * Normalize the operator-entered host. An empty/"local" host targets
    * DEFAULT_HOST. A full URL is kept as is; a bare host gets a scheme
    * prefixed (http for the listed LAN prefixes, https otherwise).
    */
    fun normalizeHost(raw: String): String {
        val v = raw.trim()
        if (v.isEmpty() || v.equals("local", ignoreCase = true)) return DEFAULT_HOST
        if (v.startsWith("http://") || v.startsWith("https://")) return v
        val lan = v.startsWith("192.168.") || v.startsWith("10.") || v.startsWith("172.") || v.startsWith("127.") || v.startsWith("localhost")
        return (if (lan) "http://" else "https://") + v
    }

    /**
     * Volatile so a ticket written on one thread is seen by requests on network threads. While it
     * is blank the attestation header is left out.
     */
    @Volatile var attestTicket: String = ""

    // ---- typed reads ----

    fun health(host: String, gex: String = ""): JSONObject = get(host, "/api/health", gex)

    /**
     * Each missing nested object is replaced by an empty JSONObject, so the opt calls below fall
     * back to their defaults instead of failing.
     */
    fun status(host: String, gex: String = ""): FloodStatus {
        val root = get(host, "/api/status", gex)
        val safety = root.optJSONObject("safety") ?: JSONObject()
        val gates = safety.optJSONObject("gates") ?: JSONObject()
        val ledger = root.optJSONObject("ledger") ?: JSONObject()
        val scene = root.optJSONObject("scene") ?: JSONObject()
        val fusion = root.optJSONObject("") ?: JSONObject()
        val devices = jsonArray(root.optJSONArray("devices")).map { d ->
            FloodDevice(d.optString("device_id", d.optString("", "device")), d.optString("kind", ""),
                d.optString("status", ""), d.optString("safety_class", ""))
        }
        // Each key under safety.gates becomes one gate, and a non-boolean value reads as false.
        // Sorting by name keeps the order the same between polls.
        val gateList = gates.keys().asSequence()
            .map { FloodGate(it, gates.optBoolean(it, false)) }
            .toList().sortedBy { it.name }
        // abortLatched prefers the top-level flag and falls back to the gates entry. ledgerValid
        // stays null when the key is absent, which keeps unknown apart from false.
        return FloodStatus(
            service = root.optString("service", "MerigForge"),
            version = root.optString("version", ""),
            abortLatched = root.optBoolean("abort_latched", gates.optBoolean("abort_latched", false)),
            occupants = scene.optInt("occupants", 0),
            deviceCount = devices.size,
            ledgerEntries = ledger.optInt("entries", 0),
            ledgerValid = if (ledger.has("valid")) ledger.optBoolean("valid") else null,
            ledgerTip = ledger.optString("", ""),
            allPass = safety.optBoolean("all_pass", false),
            gates = gateList,
            devices = devices,
            vftNote = fusion.optString("mode", fusion.optString("status", "")),
        )
    }

    /**
     * Occupant name falls back from display_name to session_id to "occupant". height_m keeps
     * whatever JSON value is present, turned into a string, or becomes empty when missing.
     */
    fun scene(host: String, gex: String = ""): FloodScene {
        val root = get(host, "/api/scene", gex)
        val fusion = root.optJSONObject("fusion") ?: JSONObject()
        val watch = root.optJSONObject("watch") ?: JSONObject()
        return FloodScene(
            fusion = fusion.optString("mode", ""),
            occupants = jsonArray(root.optJSONArray("occupants")).map { o ->
                FloodOccupant(
                    name = o.optString("display_name").ifEmpty { o.optString("session_id", "occupant") },
                    detail = listOf(o.optString("class_label"), o.optString("source")).filter { it.isNotEmpty() }.joinToString(""),
                    height = o.opt("height_m")?.toString().orEmpty(),
                )
            },
            watch = if (watch.optBoolean("enabled", false)) "watch ${watch.optString("address", "")}" else "watch off",
        )
    }

    /**
     * A reply without these fields gives status "unknown" and false for both flags.
     */
    fun compute(host: String, gex: String = ""): FloodCompute {
        val c = get(host, "/api/vft/compute", gex)
        return FloodCompute(
            status = c.optString("status", "unknown"),
            mode = c.optString("mode", ""),
            willUseGex = c.optBoolean("will_use_gex", false),
            keyOk = c.optBoolean("key_ok", false),
            lastBackend = c.optString("last_job_backend", ""),
        )
    }

    /**
     * valid is null when verify is missing or has no valid key, so callers can tell that
     * verification was not reported.
     */
    fun ledger(host: String, gex: String = "", limit: Int = 80): Pair<Boolean?, List<FloodLedgerRow>> {
        val root = get(host, "/api/ledger?limit=$limit", gex)
        val verify = root.optJSONObject("verify")
        val valid = if (verify != null && verify.has("valid")) verify.optBoolean("valid") else null
        // Bookkeeping keys are left out so the summary shows only event-specific fields, capped at
        // the first four that remain.
        val skip = setOf("seq", "time", "event", "prev_hash", "ledger_hash", "hash")
        val rows = jsonArray(root.optJSONArray("entries")).map { e ->
            val fields = e.keys().asSequence()
                .filter { it !in skip }
                .map { "$it=${e.opt(it)}" }
                .take(4).joinToString("")
            // The hash prefers ledger_hash over hash and is cut to 16 characters. Missing seq
            // becomes 0.
            FloodLedgerRow(
                seq = e.optInt("seq", 0),
                time = e.optString("time", ""),
                event = e.optString("event", "event"),
                summary = fields,
                hash = e.optString("ledger_hash", e.optString("hash", "")).take(16),
            )
        }
        // asReversed gives a reversed view over rows rather than a separate copy.
        return valid to rows.asReversed() // reversed entry order
    }

    // ---- mutations ----

    fun abort(host: String, operator: String, reason: String, gex: String = ""): JSONObject =
        post(host, "/api/abort", JSONObject().put("operator_id", operator).put("reason", reason), gex)

    /** Clears the abort latch using the given force key. */
    fun abortClear(host: String, operator: String, forceKey: String, gex: String = ""): JSONObject =
        post(host, "/api/abort/clear",
            JSONObject().put("operator_id", operator).put("force_key", forceKey), gex,
            okCodes = 200..403) // responses up to 403 are returned, not thrown

    /** Posts a fixed 3-device ranging matrix to the survey endpoint. */
    fun survey(host: String, gex: String = "", backend: String = "auto"): JSONObject {
        // Symmetric 3×3 matrix with a zero diagonal and 1 elsewhere, so each of the three device
        // pairs is given the same range.
        val mat = JSONArray().put(JSONArray().put(0).put(1).put(1)).put(JSONArray().put(1).put(0).put(1)).put(JSONArray().put(1).put(1).put(0))
        val body = JSONObject().put("range_matrix", mat)
        // backend is sent only when it is non-empty and not "auto", so the server chooses when the
        // field is absent.
        if (backend.isNotEmpty() && backend != "auto") body.put("backend", backend)
        return post(host, "/api/vft/survey", body, gex = gex, timeoutMs = 45000)
    }

    /**
     * Seeding and the demo run get 45 s and 60 s timeouts, above post's 20 s default.
     */
    fun seed(host: String, gex: String = ""): JSONObject = post(host, "/api/scene/seed", JSONObject(), gex, timeoutMs = 45000)

    fun demo(host: String, gex: String = ""): JSONObject = post(host, "/api/demo/run", JSONObject(), gex, timeoutMs = 60000)

    /** Sends a text command on behalf of the given operator. */
    fun command(host: String, operator: String, text: String, gex: String = ""): JSONObject =
        post(host, "/api/ai/command", JSONObject().put("text", text).put("operator_id", operator), gex = gex, timeoutMs = 45000)

    /**
     * Only operator_id changes between calls. Every other field in the body is a constant.
     */
    fun login(host: String, operator: String, gex: String = ""): JSONObject =
        post(host, "/api/auth/login",
            JSONObject().put("operator_id", operator).put("password", "").put("role", "operator").put("consent", true), gex)

    /**
     * sticker is the first eight characters of name, or the whole name if it is shorter. link is
     * always "wifi".
     */
    fun addDevice(host: String, name: String, kind: String, gex: String = ""): JSONObject =
        post(host, "/api/devices/add",
            JSONObject().put("name", name).put("kind", kind).put("sticker", name.take(8)).put("link", "wifi"), gex)

    // ---- attestation ----

    /** Requests an attestation challenge for the Android platform. */
    fun attestChallenge(host: String, gex: String): JSONObject =
        post(host, "/api/attest/challenge", JSONObject().put("platform", "android"), gex)

    /** Submits a Play Integrity token together with its challenge. */
    fun attestAndroid(host: String, integrityToken: String, challenge: String, deviceLabel: String, gex: String): JSONObject =
        post(host, "/api/attest/android", JSONObject()
            .put("integrity_token", integrityToken)
            .put("challenge", challenge)
            .put("device_label", deviceLabel), gex)

    // ---- transport ----

    private fun get(host: String, path: String, gex: String, timeoutMs: Int = 12000): JSONObject =
        request("GET", host, path, null, gex, timeoutMs)

    /**
     * okCodes is the set of status codes that return the parsed body. Anything outside it throws.
     * Reads use a 12 s timeout by default and writes 20 s.
     */
    private fun post(host: String, path: String, body: JSONObject, gex: String, timeoutMs: Int = 20000, okCodes: IntRange = 200..299): JSONObject =
        request("POST", host, path, body, gex, timeoutMs, okCodes)

    /**
     * Connects, sends the optional body, reads the reply, parses it, and checks the status code
     * against okRange. The connection is released on every path.
     */
    private fun request(
        method: String, host: String, path: String, body: JSONObject?, gex: String,
        timeoutMs: Int, okRange: IntRange = 200..299,
    ): JSONObject {
        val base = normalizeHost(host)
        // All headers are set inside apply, before outputStream or responseCode is touched,
        // because either of those opens the connection.
        val conn = (URL("$base$path").openConnection() as HttpURLConnection).apply {
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            requestMethod = method
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "iFlood/2.1.1")
            if (gex.isNotBlank()) setRequestProperty("X-MerigForge-Gex-Key", gex)
            if (attestTicket.isNotBlank()) setRequestProperty("X-MerigForge-Attestation", attestTicket)
            // HttpURLConnection follows redirects only within the same protocol, so an http to
            // https redirect is not followed.
            instanceFollowRedirects = true
        }
        try {
            // Only POST passes a body. doOutput must be set before the output stream is requested.
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // responseCode blocks until the status line arrives. Timeouts and unreachable hosts
            // throw here or at the write above.
            val code = conn.responseCode
            // Codes outside 2xx are read from errorStream, which can be null. A null stream yields
            // empty text and therefore an empty JSONObject.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.readText().orEmpty()
            val json = parse(text)
            if (code !in okRange) {
                // The reason prefers the error field, then the reason field, then the first 180
                // characters of the raw text. For example, a 500 reply with {"error":"x"} becomes
                // "Internal Server Error: x".
                val reason = json.optString("error").ifEmpty { json.optString("reason").ifEmpty { text.take(180) } }
                throw FloodException("${conn.responseMessage ?: "HTTP $code"}: $reason".trim(), code)
            }
            return json
        } catch (e: FloodException) {
            throw e
        } catch (e: Exception) {
            throw FloodException(e.message ?: "unreachable $base")
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Never throws. Empty text gives an empty object, a top-level array is wrapped under "items",
     * and unparseable text is kept under "raw", cut to 400 characters.
     */
    private fun parse(text: String): JSONObject {
        val t = text.trim()
        if (t.isEmpty()) return JSONObject()
        return try {
            if (t.startsWith("[")) JSONObject().put("items", JSONArray(t)) else JSONObject(t)
        } catch (e: Exception) {
            JSONObject().put("raw", t.take(400))
        }
    }

    /**
     * A null array gives an empty list. Elements that are not objects are dropped because
     * optJSONObject returns null for them.
     */
    private fun jsonArray(arr: JSONArray?): List<JSONObject> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }
}
