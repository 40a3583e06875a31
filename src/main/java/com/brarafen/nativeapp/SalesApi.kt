/*
 * Wraps a JSON HTTP backend in a process-wide singleton that keeps the session cookie and
 * attestTicket in volatile fields. Every call goes through request, which attaches both values as
 * headers while they are non-blank, sends an optional JSON body and turns the reply into a
 * JSONObject through parse. Sign in with login, or hand over a cookie with setSessionCookie,
 * before fetching; otherwise requests go out without a Cookie header. The fetchers map arrays from
 * the reply into data classes, filling in defaults for missing fields, and every failure leaves as
 * SalesApiException.
 */
package com.brarafen.nativeapp

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Native Sales client. A single shared cookie session: sign in once and the
 * session cookie keeps every module signed in — deals, approvals, finance
 * workspace, invoices. Requests use a 15s timeout by default.
 */
object SalesApi {

  const val HOST = "https://sales.backend.example"

  // Process memory only; never persisted.
  @Volatile private var sessionCookie: String = ""
  /**
   * Sent as the X-Sales-Attestation header on each request while non-blank, and cleared by logout.
   */
  @Volatile var attestTicket: String = ""

  val signedIn: Boolean
    get() = sessionCookie.isNotBlank()

  fun setSessionCookie(cookie: String) {
    sessionCookie = cookie
  }

  // --- auth -----------------------------------------------------------------

  fun login(email: String, password: String): JSONObject {
    // captureCookie makes request pull out the sid= cookie; a rejected login throws here, before
    // the stored cookie is touched.
    val (body, cookie) = request(
      "POST", "/api/auth/password",
      JSONObject().put("email", email).put("password", password),
      captureCookie = true,
    )
    // A successful reply without a sid cookie leaves the previous cookie in place.
    if (cookie != null) sessionCookie = cookie
    return body
  }

  fun logout() {
    // Server errors are swallowed, so the local session is cleared even when the backend cannot be
    // reached.
    runCatching { request("POST", "/api/auth/logout", JSONObject()) }
    sessionCookie = ""
    attestTicket = ""
  }

  // --- shared models --------------------------------------------------------

  fun deals(): List<SalesDeal> =
    request("GET", "/api/deals", null).first.optJSONArray("items").orEmpty().map {
      // A bare array reply is wrapped as items by parse, so both reply shapes land here; missing
      // fields become "", 0.0, "USD" or 0.
      SalesDeal(
        id = it.optString("id"),
        name = it.optString("name"),
        stage = it.optString("stage"),
        customerName = it.optString("customer_name"),
        ownerName = it.optString("owner_name"),
        estValue = it.optDouble("est_value", 0.0),
        currency = it.optString("currency", "USD"),
        idleDays = it.optInt("idle_days", 0),
      )
    }

  fun approvals(): List<SalesApproval> =
    request("GET", "/api/approvals", null).first.optJSONArray("items").orEmpty().map {
      // Missing fields come back as empty strings from optString.
      SalesApproval(
        id = it.optString("id"),
        status = it.optString("status"),
        dealName = it.optString("deal_name"),
        customerName = it.optString("customer_name"),
        requestedByName = it.optString("requested_by_name"),
        createdAt = it.optString("created_at"),
      )
    }

  // --- finance --------------------------------------------------------------

  fun financeWorkspace(): SalesFinanceWorkspace {
    val body = request("GET", "/api/finance/workspace", null).first
    fun invoice(json: JSONObject) = SalesInvoice(
      id = json.optString("id"),
      dealName = json.optString("deal_name"),
      customerName = json.optString("customer_name"),
      status = json.optString("status"),
      daysOverdue = json.optInt("days_overdue", 0),
    )
    // Only the length of queue is kept, and 0 when it is absent; invoices and overdue share the
    // invoice mapper.
    return SalesFinanceWorkspace(
      queueCount = body.optJSONArray("queue")?.length() ?: 0,
      invoices = body.optJSONArray("invoices").orEmpty().map(::invoice),
      overdue = body.optJSONArray("overdue").orEmpty().map(::invoice),
    )
  }

  /**
   * getJSONObject throws if an element is not an object, and request turns that into code 0.
   */
  private fun JSONArray?.orEmpty(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

  // --- plumbing -------------------------------------------------------------

  /**
   * method path → (parsed body, session cookie when one was set). Non-2xx
   * responses raise SalesApiException carrying the server message and the
   * HTTP code. Network failures surface as code 0.
   */
  private fun request(
    method: String,
    path: String,
    body: JSONObject?,
    captureCookie: Boolean = false,
    timeoutMs: Int = 15_000,
  ): Pair<JSONObject, String?> {
    // The cookie and ticket are read when the request is built, so a concurrent logout affects
    // only later calls.
    val conn = (URL(HOST + path).openConnection() as HttpURLConnection).apply {
      connectTimeout = timeoutMs
      readTimeout = timeoutMs
      requestMethod = method
      setRequestProperty("Accept", "application/json")
      setRequestProperty("User-Agent", "JilSales/2.1.1")
      if (sessionCookie.isNotBlank()) setRequestProperty("Cookie", sessionCookie)
      if (attestTicket.isNotBlank()) setRequestProperty("X-Sales-Attestation", attestTicket)
      instanceFollowRedirects = true
    }
    try {
      // With a null body no output stream is opened, so GETs carry no Content-Type.
      if (body != null) {
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
      }
      val code = conn.responseCode
      // Only the first sid= cookie is kept, cut to name=value: "sid=abc; Path=/" becomes
      // "sid=abc".
      val cookie = if (!captureCookie) null
      else conn.headerFields["Set-Cookie"]
        ?.firstOrNull { it.startsWith("sid=") }
        ?.substringBefore(";")
      // errorStream can be null, which gives empty text and an empty object.
      val stream = if (code in 200..299) conn.inputStream else conn.errorStream
      val text = stream?.bufferedReader(Charsets.UTF_8)?.readText().orEmpty()
      val json = parse(text)
      if (code !in 200..299) {
        // Prefers the JSON error field and falls back to the first 180 characters of text, e.g.
        // "Not Found: gone" when responseMessage is Not Found.
        val err = json.optString("error").ifEmpty { text.take(180) }
        throw SalesApiException("${conn.responseMessage ?: "HTTP $code"}: $err".trim(), code)
      }
      return json to cookie
    } catch (e: SalesApiException) {
      throw e
    } catch (e: Exception) {
      // I/O errors, timeouts and JSON errors all become code 0.
      throw SalesApiException(e.message ?: "unreachable $HOST", 0)
    } finally {
      // Runs on every path, including after a throw.
      conn.disconnect()
    }
  }

  private fun parse(text: String): JSONObject {
    val s = text.trim()
    // An empty reply gives an empty object, so opt calls fall back to their defaults.
    if (s.isEmpty()) return JSONObject()
    return try {
      // Bare JSON arrays ride in as {"items": [...]}.
      if (s.startsWith("[")) JSONObject().put("items", JSONArray(s)) else JSONObject(s)
    } catch (e: Exception) {
      // Unparseable text is kept under raw, cut to 400 characters, instead of being thrown.
      JSONObject().put("raw", s.take(400))
    }
  }
}
