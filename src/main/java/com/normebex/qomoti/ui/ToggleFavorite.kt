/*
 * Passes the context and the quote text to FavoritesDataStore.toggleFavorite and suspends until it
 * returns.
 */
package com.normebex.qomoti.ui

import android.content.Context

import com.normebex.qomoti.data.FavoritesDataStore

internal suspend fun toggleFavorite(context: Context, currentQuote: String) {
    FavoritesDataStore.toggleFavorite(context, currentQuote)
}
