/*
 * Turns a per-item key function into an index-based one over items.
 */
package com.normebex.qomoti.ui

class ItemsKeyAdapter<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
