package com.brarafen.nativeapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun BackButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) { Text("Back", color = Ember) }
}

@Composable
fun ProgressSummary(progress: AcademyProgress) {
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)).padding(16.dp)) {
        Text("Academy progress", style = MaterialTheme.typography.titleMedium)
        Text(
            "Enrolled ${progress.enrolled} · in progress ${progress.inProgress} · completed ${progress.completed} · certificates ${progress.certificates}",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
fun EnrollmentMessage(message: String) {
    MessageBanner(message)
}

@Composable
fun CoursesHeader(courses: List<AcademyCourse>) {
    Text("Courses (${courses.size})", style = MaterialTheme.typography.titleMedium)
}

@Composable
fun CourseItem(course: AcademyCourse, onEnrolled: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth()) {
        Text(course.title, style = MaterialTheme.typography.titleSmall)
        if (course.description.isNotEmpty()) Text(course.description, style = MaterialTheme.typography.bodySmall, color = Muted)
        OutlinedButton(onClick = {
            scope.launch {
                onEnrolled(withContext(Dispatchers.IO) {
                    runCatching { AcademyApi.enroll(course.id) }.getOrElse { "Enrollment failed: ${it.message}" }
                })
            }
        }) { Text(if (course.enrolled) "Enrolled" else "Enroll") }
    }
}
