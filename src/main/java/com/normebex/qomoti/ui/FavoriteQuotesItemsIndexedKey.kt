/*
 * Adapts a two-argument key function to index-only calls by looking up each item.
 */
package com.normebex.qomoti.ui

class FavoriteQuotesItemsIndexedKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
