package com.brarafen.nativeapp

internal object HelpSheetTitleKey : (Pair<String, String>) -> String {
    override fun invoke(it: Pair<String, String>) = it.first
}
