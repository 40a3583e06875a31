/*
 * Reads wallet balances and transactions from the funds host and posts send requests, mapping JSON
 * replies into WalletAsset and WalletTx lists. Every call goes through request, which opens one
 * connection, adds the attestation header when attestTicket is set, writes any JSON body, then
 * parses the reply into a JSONObject. Lists come from a named array or an "items" fallback, with
 * non-object entries dropped.
 */
package com.brarafen.nativeapp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object WalletApi {
    const val HOST = "https://funds.example"

    /** Attestation ticket sent as X-Wallet-Attestation when not blank. */
    @Volatile
    var attestTicket: String = ""

    fun balances(): List<WalletAsset> {
        // A failed request throws: WalletApiException for a non-2xx status, and I/O errors propagate.
        val json = request("GET", "/api/wallet/balances", null)
        // Takes "balances" if present, else "items"; if both are missing, orEmpty yields an empty
        // list.
        val arr = json.optJSONArray("balances") ?: json.optJSONArray("items")
        return arr.orEmpty().map { obj ->
            WalletAsset(
                symbol = obj.optString("symbol", "JIL"),
                name = obj.optString("name", "Asset"),
                balance = obj.optDouble("balance", 0.0),
                usdValue = obj.optDouble("usd_value", 0.0),
                network = obj.optString("network", "JIL L1")
            )
        }
    }

    fun transactions(): List<WalletTx> {
        val json = request("GET", "/api/wallet/transactions", null)
        val arr = json.optJSONArray("transactions") ?: json.optJSONArray("items")
        return arr.orEmpty().map { obj ->
            WalletTx(
                id = obj.optString("id"),
                type = obj.optString("type", "SEND"),
                asset = obj.optString("asset", "JIL"),
                amount = obj.optDouble("amount", 0.0),
                target = obj.optString("target", ""),
                timestamp = obj.optString("timestamp", ""),
                status = obj.optString("status", "CONFIRMED")
            )
        }
    }

    /**
     * Returns the parsed reply as is; a non-2xx status throws WalletApiException instead.
     */
    fun send(asset: String, amount: Double, toAddress: String): JSONObject {
        return request("POST", "/api/wallet/send", JSONObject().apply {
            put("asset", asset)
            put("amount", amount)
            put("to", toAddress)
        })
    }

    private fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val url = URL("$HOST$path")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10000
            readTimeout = 20000
            setRequestProperty("Accept", "application/json")

            if (attestTicket.isNotBlank()) {
                setRequestProperty("X-Wallet-Attestation", attestTicket)
            }

            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                val rendered = body.toString().toByteArray(Charsets.UTF_8)
                setRequestProperty("Content-Length", rendered.size.toString())
                // The body is written inside apply, before responseCode is read, so the request
                // goes out with it.
                outputStream.use { it.write(rendered) }
            }
        }

        val status = conn.responseCode
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        // errorStream can be null, and then raw is an empty string.
        val raw = stream?.bufferedReader()?.use { reader -> reader.readText() }.orEmpty()
        if (status !in 200..299) {
            throw WalletApiException("HTTP $status from $path", status)
        }
        // A blank body gives an empty object, and text that isn't JSON is wrapped under "raw".
        return if (raw.isBlank()) JSONObject() else runCatching { JSONObject(raw) }.getOrElse { JSONObject().put("raw", raw) }
    }
}

private fun JSONArray?.orEmpty(): List<JSONObject> {
    if (this == null) return emptyList()
    val out = ArrayList<JSONObject>(length())
    for (index in 0 until length()) {
        // Entries that aren't JSON objects are skipped, so the result can be shorter than the
        // array.
        optJSONObject(index)?.let(out::add)
    }
    return out
}
