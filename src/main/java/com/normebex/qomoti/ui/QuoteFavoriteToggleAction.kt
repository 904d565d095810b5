/*
 * Favorite button handler that calls toggleFavorite on the given coroutine scope, passing the UI
 * state, the context and this quote's text.
 */
package com.normebex.qomoti.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class QuoteFavoriteToggleAction(
    private val quoteText: String,
    private val scope: CoroutineScope,
    private val uiState: MutableState<UiState>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        toggleFavorite(scope, uiState, context, quoteText)
    }
}
