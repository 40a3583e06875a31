/*
 * Renders an academy portal as one lazy list: back button, progress summary, an optional
 * enrollment message, a courses header, then one row per course. A one-time effect loads courses
 * and then progress off the main thread into remembered state, which recomposes the list, and
 * course rows report enrollment through a callback that updates that state.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AcademyPortalScreen(store: AuthStore, onBack: () -> Unit) {
    var courses by remember { mutableStateOf<List<AcademyCourse>>(emptyList()) }
    // Zero-filled placeholder shown until the effect's progress request returns.
    var progress by remember { mutableStateOf(AcademyProgress(0, 0, 0, 0)) }
    var enrolledCourse by remember { mutableStateOf<AcademyCourse?>(null) }
    var enrollmentMessage by remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once when the screen enters composition; the two requests run one
    // after the other, and neither state changes until both finish.
    LaunchedEffect(Unit) {
        val loadedCourses = withContext(Dispatchers.IO) { AcademyApi.listCourses() }
        val loadedProgress = withContext(Dispatchers.IO) { AcademyApi.getProgress() }
        courses = loadedCourses
        progress = loadedProgress
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            BackButton(onBack)
        }
        item {
            ProgressSummary(progress)
        }
        // An empty message means no row; a course callback with text adds it.
        if (enrollmentMessage.isNotEmpty()) {
            item {
                EnrollmentMessage(enrollmentMessage)
            }
        }
        item {
            CoursesHeader(courses)
        }
        items(courses) { course ->
            // Enrolling records the chosen course and the message shown above the list
            CourseItem(course) { message ->
                enrolledCourse = course
                enrollmentMessage = message
            }
        }
    }
}
