/*
 * Writes each emitted set of quote texts into the shared UI state as its new quote list.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState

internal class FavoriteQuotesFavoritesCollector(
    private val state: MutableState<UiState>
) : suspend (Set<String>) -> Unit {
    override suspend fun invoke(value: Set<String>) {
        // Every emission replaces the whole list and ends refreshing.
        state.value = state.value.copy(
            favoriteQuotes = value.toList(),
            isLoading = false
        )
    }
}
