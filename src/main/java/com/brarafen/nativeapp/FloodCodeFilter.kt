/*
 * Serves as a text field's change handler: every edit overwrites the shared code state with a
 * cleaned value.
 */
package com.brarafen.nativeapp

import androidx.compose.runtime.MutableState

// Keeps only the digits of the input, at most six of them.
internal class FloodCodeFilter(private val codeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        // Filtering before take counts only digits, so "12a 34-567" becomes "123456".
        codeState.value = input.filter { char -> char.isDigit() }.take(6)
    }
}
