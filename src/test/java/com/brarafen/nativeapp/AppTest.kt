/*
 * Base for the app's screen tests under Robolectric on a tall phone-sized screen. launch writes
 * the account into AuthStore before starting MainActivity, every started activity is kept and
 * closed after the test, and the helpers wait for text before acting, printing the semantics tree
 * when a wait times out. Subclasses chain launch, openModule, type and click.
 */
package com.brarafen.nativeapp

import android.app.Activity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts MainActivity as the app does, against the stub program; helpers act as a person would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
abstract class AppTest {
    // The v2 rule queues the screens' coroutines and resumes them on the main thread, as a device does; the
    // old rule resumed them on the IO worker that finished a load, racing the composition so a change could go unseen.
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A new AuthStore is built on every read, over the application context the activity also runs
     * in.
     */
    val store: AuthStore get() = AuthStore(ApplicationProvider.getApplicationContext())

    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** Keeps the activity to close it after the test, so its compose root leaves the next test alone. */
    fun <A : Activity> keep(scenario: ActivityScenario<A>) = scenario.also { scenarios += it }

    @After fun closeActivities() = scenarios.forEach { it.close() }

    /**
     * Clears the flag that marks a stub host as down, so one test's outage does not reach the
     * next.
     */
    @After fun serversUp() { System.clearProperty(Stubs.DOWN) }

    /** Launches MainActivity; with a session it opens Home on the stub's facility. */
    fun launch(session: Boolean = true, setup: AuthStore.() -> Unit = {}): ActivityScenario<MainActivity> {
        // Stubs.port is read only for its effect, before the store is written and the activity
        // starts.
        Stubs.port
        store.apply {
            this.session = session
            if (session) {
                email = "tech@lab.example"
                password = "labpass-2026"
                operatorId = "tech"
            }
            // setup runs after the defaults, so a test can override one of them, such as the
            // password.
            setup()
        }
        return keep(ActivityScenario.launch(MainActivity::class.java))
    }

    /**
     * Substring match; true as soon as any node contains the text.
     */
    fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Waits for the text; on a timeout the screen is printed to tell what it showed instead. */
    fun waitFor(text: String, millis: Long = 20_000) = try {
        rule.waitUntil(millis) { shows(text) }
    } catch (e: Throwable) {
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        throw e
    }

    /** Waits for the text, scrolls it into view and clicks it. */
    fun click(text: String) {
        waitFor(text)
        // inView tries performScrollTo and ignores its failure, so the same call works on nodes
        // outside any scrolling parent.
        rule.onNodeWithText(text).inView().performClick()
    }

    fun type(label: String, text: String) {
        waitFor(label)
        rule.onNodeWithText(label).inView().performTextInput(text)
    }

    /** Scrolls the node into view when it stands in a scrolling parent. */
    private fun SemanticsNodeInteraction.inView() = apply { runCatching { performScrollTo() } }

    fun back() {
        // Takes the first node whose text or content description is Back.
        rule.onAllNodes(hasText("Back") or hasContentDescription("Back"))[0].performClick()
    }

    /** Opens a module from Home's Menu, once Home has loaded so that no arriving answer moves the buttons. */
    fun openModule(name: String) {
        // Abort latch: appearing marks that Home has loaded.
        waitFor("Abort latch:")
        click("Menu")
        click(name)
    }
}
