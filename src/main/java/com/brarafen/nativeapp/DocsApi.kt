package com.brarafen.nativeapp

import java.net.URLEncoder
import org.json.JSONArray

object DocsApi {
    const val HOST = "https://docs.acme.example"

    /** The documentation categories; local, since the screen reads them on the composition thread. */
    fun listCategories(): List<String> = listOf("guides", "api", "security")

    /** Docs of one category; "" lists all. Empty when the docs service cannot be reached. */
    fun listDocs(category: String): List<DocEntry> = entries("$HOST/api/docs?category=${encode(category)}")

    /** Docs whose title or text holds the query. */
    fun searchDocs(query: String): List<DocEntry> = entries("$HOST/api/docs/search?q=${encode(query.trim())}")

    /** The doc's text, or why it could not be read. */
    fun getDocContent(id: String): String {
        val (code, json) = runCatching { acmeRequest("GET", "$HOST/api/docs/${encode(id)}") }
            .getOrElse { return "Unavailable: ${it.message}" }
        return if (code in 200..299) json.optString("content") else "Unavailable: ${json.optString("error", "HTTP $code")}"
    }

    private fun entries(url: String): List<DocEntry> {
        val (code, json) = runCatching { acmeRequest("GET", url) }.getOrNull() ?: return emptyList()
        if (code !in 200..299) return emptyList()
        val arr = json.optJSONArray("docs") ?: JSONArray()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { o -> DocEntry(o.optString("id")) }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
