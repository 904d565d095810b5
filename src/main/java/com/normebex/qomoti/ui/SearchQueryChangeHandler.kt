/*
 * Binds the quote list and the query and page states into a (String) -> Unit, passing them along
 * with every incoming query.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState
import com.normebex.qomoti.util.Quote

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
