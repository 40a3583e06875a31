package com.brarafen.nativeapp

// Default content type for the help list items: none.
object HelpSheetNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Nothing? = null
}
