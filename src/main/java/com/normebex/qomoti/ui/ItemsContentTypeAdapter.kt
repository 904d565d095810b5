/*
 * Looks up the item at an index and returns its content type.
 */
package com.normebex.qomoti.ui

class ItemsContentTypeAdapter<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
