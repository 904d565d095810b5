/*
 * Binds the quote list and the query and page states into a (String) -> Unit, passing them along
 * with every incoming query.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState
import com.normebex.qomoti.util.Quote
import kotlin.random.Random

/**
 * Forwards search query changes to [onSearchQueryChange].
 */
private class SearchQueryChangeHandler(
    private val allQuotes: List<Quote>,
    private val searchQuery: MutableState<String>,
    private val currentPage: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(query: String) {
        onSearchQueryChange(allQuotes, searchQuery, currentPage, query)
    }
}

/**
 * MainScreen's rule: a blank query jumps to a random quote over all quotes, and a non-blank query
 * starts at the first match (page 0).
 */
private fun onSearchQueryChange(
    allQuotes: List<Quote>,
    searchQuery: MutableState<String>,
    currentPage: MutableState<Int>,
    query: String
) {
    searchQuery.value = query
    currentPage.value = if (query.isBlank() && allQuotes.isNotEmpty()) Random.nextInt(allQuotes.size) else 0
}
