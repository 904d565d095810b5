/*
 * Stores the favorite quote texts in a Preferences DataStore. getFavorites fills an empty set when
 * nothing is stored; toggleFavorite reads and writes in one edit, so quick toggles are not lost.
 */
package com.normebex.qomoti.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.favoritesDataStore by preferencesDataStore(name = "favorites")

object FavoritesDataStore {
    private val FAVORITES = stringSetPreferencesKey("favorites")

    fun getFavorites(context: Context): Flow<Set<String>> = context.favoritesDataStore.data
        .map { preferences -> preferences[FAVORITES] ?: emptySet() }

    suspend fun toggleFavorite(context: Context, quote: String) {
        context.favoritesDataStore.edit { preferences ->
            val current = preferences[FAVORITES] ?: emptySet()
            preferences[FAVORITES] = if (quote in current) current - quote else current + quote
        }
    }
}
