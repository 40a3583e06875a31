/*
 * Reading Stubs.port starts the stub program and installs the https mapping before MainActivity is
 * created. waitForIdle lets composition settle before the full semantics tree is printed.
 */
package com.brarafen.nativeapp

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (not part of the test run): starts the stub program, maps the fixed hosts
 * onto it, creates MainActivity through Robolectric and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * An empty rule, because ActivityScenario creates the activity itself.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        println("Stub program on 127.0.0.1:${Stubs.port}")
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
