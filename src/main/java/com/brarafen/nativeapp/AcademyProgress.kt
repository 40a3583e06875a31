package com.brarafen.nativeapp

/**
 * Counts of the learner's enrolments by state.
 */
data class AcademyProgress(val enrolled: Int, val inProgress: Int, val completed: Int, val certificates: Int)
