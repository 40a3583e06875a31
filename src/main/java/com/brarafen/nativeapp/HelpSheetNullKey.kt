/*
 * Ignores its argument and always returns null, whatever the item.
 */
package com.brarafen.nativeapp

// Default content type for the help list items: none.
object HelpSheetNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
