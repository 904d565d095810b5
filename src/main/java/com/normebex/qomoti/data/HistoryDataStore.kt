/*
 * Stores the quotes the user was shown in a Preferences DataStore, as a JSON array of texts,
 * newest first. A quote seen again moves to the top instead of standing twice. Each change is one
 * edit.
 */
package com.normebex.qomoti.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray

private val Context.historyDataStore by preferencesDataStore(name = "history")

object HistoryDataStore {
    private val HISTORY = stringPreferencesKey("history")

    private fun decode(json: String?): List<String> {
        val array = JSONArray(json ?: return emptyList())
        return List(array.length()) { array.getString(it) }
    }

    private suspend fun update(context: Context, change: (List<String>) -> List<String>) {
        context.historyDataStore.edit { preferences ->
            preferences[HISTORY] = JSONArray(change(decode(preferences[HISTORY]))).toString()
        }
    }

    fun getHistory(context: Context): Flow<List<String>> = context.historyDataStore.data
        .map { preferences -> decode(preferences[HISTORY]) }

    suspend fun addToHistory(context: Context, text: String) = update(context) { listOf(text) + (it - text) }

    suspend fun removeFromHistory(context: Context, text: String) = update(context) { it - text }

    suspend fun clearHistory(context: Context) = update(context) { emptyList() }
}
