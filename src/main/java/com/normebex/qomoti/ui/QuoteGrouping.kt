/*
 * Lets standard grouping operations such as eachCount tally quotes by category; each
 * sourceIterator call reads the source again.
 */
package com.normebex.qomoti.ui

import com.normebex.qomoti.util.Quote
import kotlin.collections.Grouping

/**
 * Groups quotes by their category.
 */
private class QuoteGrouping(private val source: Iterable<Quote>) : Grouping<Quote, String> {
    override fun sourceIterator(): Iterator<Quote> = source.iterator()
    override fun keyOf(element: Quote): String = element.category
}
