/*
 * Clears every favorite through the data store while the state shows an operation in progress,
 * then empties the selection and leaves selection mode.
 */
package com.normebex.qomoti.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.normebex.qomoti.data.FavoritesDataStore

// Toggling every stored favorite removes all of them.
internal suspend fun removeAllFavorites(
    uiState: MutableState<UiState>,
    context: Context,
    selectedQuotes: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>
) {
    uiState.value = uiState.value.copy(isOperationInProgress = true)
    // The list is read once before looping, so later writes to uiState don't change what is
    // iterated.
    uiState.value.favoriteQuotes.forEach { quote ->
        FavoritesDataStore.toggleFavorite(context, quote)
    }
    selectedQuotes.value = emptySet()
    selectionMode.value = false
    uiState.value = uiState.value.copy(isOperationInProgress = false)
}
