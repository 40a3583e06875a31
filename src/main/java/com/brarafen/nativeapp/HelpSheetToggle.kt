/*
 * Flips the shared Boolean on each call, so two calls restore it.
 */
package com.brarafen.nativeapp

import androidx.compose.runtime.MutableState

internal class HelpSheetToggle(private val openState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        openState.value = !openState.value
    }
}
