/*
 * The key is the pair's first string, so equal first strings give equal keys.
 */
package com.brarafen.nativeapp

internal object HelpSheetTitleKey : (Pair<String, String>) -> String {
    override fun invoke(entry: Pair<String, String>) = entry.first
}
