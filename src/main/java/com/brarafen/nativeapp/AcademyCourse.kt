package com.brarafen.nativeapp

/**
 * enrolled is the academy's view of the signed-in learner.
 */
data class AcademyCourse(val id: String, val title: String, val description: String, val enrolled: Boolean)
