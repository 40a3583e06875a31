package com.brarafen.nativeapp

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts MainActivity as the app does, against the stub program; helpers act as a person would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()

    val store: AuthStore get() = AuthStore(ApplicationProvider.getApplicationContext())

    /** Launches MainActivity; with a session it opens Home on the stub's facility. */
    fun launch(session: Boolean = true, setup: AuthStore.() -> Unit = {}): ActivityScenario<MainActivity> {
        Stubs.port
        store.apply {
            this.session = session
            if (session) {
                email = "tech@lab.example"
                password = "labpass-2026"
                operatorId = "tech"
            }
            setup()
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, millis: Long = 20_000) = rule.waitUntil(millis) { shows(text) }

    /** Scrolls a lazy list to the text when it is not composed yet, then clicks it. */
    fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
    }

    fun type(label: String, text: String) {
        waitFor(label)
        rule.onNodeWithText(label).performTextInput(text)
    }

    fun scrollTo(text: String) {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
    }

    fun openModule(name: String) {
        click("Menu")
        click(name)
    }
}
