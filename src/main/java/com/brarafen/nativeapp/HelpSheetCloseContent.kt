/*
 * Supplies the body of a lazy-list item that shows a Close button running onClose. The scope
 * parameter only matches the item content signature.
 */
package com.brarafen.nativeapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class HelpSheetCloseContent(private val onClose: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TextButton(onClick = onClose) { Text("Close", color = Ember) }
    }
}
