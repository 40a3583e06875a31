package com.brarafen.nativeapp

import org.json.JSONArray
import org.json.JSONObject

object AcademyApi {
    const val HOST = "https://academy.acme.example"

    /** The course catalogue; empty when the academy cannot be reached. */
    fun listCourses(): List<AcademyCourse> {
        val (code, json) = runCatching { acmeRequest("GET", "$HOST/api/courses") }.getOrNull() ?: return emptyList()
        if (code !in 200..299) return emptyList()
        val arr = json.optJSONArray("courses") ?: JSONArray()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { o ->
            AcademyCourse(
                id = o.optString("id"),
                title = o.optString("title", o.optString("id")),
                description = o.optString("description"),
                enrolled = o.optBoolean("enrolled", false),
            )
        }
    }

    /** Progress over the recorded enrolments; all zero when the academy cannot be reached. */
    fun getProgress(): AcademyProgress {
        val (code, json) = runCatching { acmeRequest("GET", "$HOST/api/progress") }.getOrNull()
            ?: return AcademyProgress(0, 0, 0, 0)
        if (code !in 200..299) return AcademyProgress(0, 0, 0, 0)
        return AcademyProgress(
            enrolled = json.optInt("enrolled"),
            inProgress = json.optInt("in_progress"),
            completed = json.optInt("completed"),
            certificates = json.optInt("certificates"),
        )
    }

    /** Enrolls in the course and returns the academy's answer, a refused enrolment included. */
    fun enroll(courseId: String): String {
        val (code, json) = acmeRequest("POST", "$HOST/api/courses/$courseId/enroll", JSONObject())
        return json.optString("message").ifEmpty { "HTTP $code" }
    }
}
