/*
 * Gives every index a null content type after still reading that item.
 */
package com.normebex.qomoti.ui

class FavoriteQuotesItemsIndexedContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
