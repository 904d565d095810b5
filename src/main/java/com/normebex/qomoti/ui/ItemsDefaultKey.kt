/*
 * Returns null for every value passed in, whatever its type.
 */
package com.normebex.qomoti.ui

// Default item key: no explicit key for any item.
object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
