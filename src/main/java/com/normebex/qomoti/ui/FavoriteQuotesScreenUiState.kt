/*
 * Holds the favorite-quotes screen state, starting in loading with back enabled.
 */
package com.normebex.qomoti.ui

data class UiState(
    val favoriteQuotes: List<String> = emptyList(),
    val isLoading: Boolean = true,
    val isOperationInProgress: Boolean = false,
    val backButtonEnabled: Boolean = true
)
