/*
 * Turns an item-key function into an index lookup, where an out-of-range index throws.
 */
package com.brarafen.nativeapp

class HelpSheetItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
