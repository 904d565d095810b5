/*
 * Stores the app's appearance and language settings in a Preferences DataStore and exposes each
 * one as a Flow that fills in a default when its key is absent. UI code collects the flows and
 * calls the suspend methods to change values. Each method makes its change in a single edit
 * transaction. The selected background is kept as an index plus an optional URI, and
 * saveSelectedBg and removeCustomBgUri keep the two in step.
 */
package com.normebex.qomoti.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The property delegate yields one store per process for this name, so every SettingsDataStore
 * instance reads and writes the same file.
 */
val Context.dataStore by preferencesDataStore(name = "settings")

class SettingsDataStore(private val context: Context) {

    companion object {
        private val CUSTOM_BG_URIS = stringSetPreferencesKey("custom_bg_uris")
        private val SELECTED_BG_INDEX = intPreferencesKey("selected_bg_index")
        private val SELECTED_BG_URI = stringPreferencesKey("selected_bg_uri")
        private val FONT_NAME = stringPreferencesKey("font_name")
        private val FONT_SIZE_SCALE = floatPreferencesKey("font_size_scale")
        private val THEME_MODE = stringPreferencesKey("theme_mode")
        private val LANGUAGE_CODE = stringPreferencesKey("language_code")
    }

    // Each flow maps the whole Preferences snapshot, so it emits again when any key changes, even
    // if its own value is unchanged.
    val customBgUris: Flow<Set<String>> = context.dataStore.data
        .map { preferences -> preferences[CUSTOM_BG_URIS] ?: emptySet() }

    val selectedBgIndex: Flow<Int> = context.dataStore.data
        .map { preferences -> preferences[SELECTED_BG_INDEX] ?: 0 }

    // Null when no URI is stored, because there is no default here, unlike the other flows.
    val selectedBgUri: Flow<String?> = context.dataStore.data
        .map { preferences -> preferences[SELECTED_BG_URI] }

    val fontName: Flow<String> = context.dataStore.data
        .map { preferences -> preferences[FONT_NAME] ?: "Sans" }

    val fontSizeScale: Flow<Float> = context.dataStore.data
        .map { preferences -> preferences[FONT_SIZE_SCALE] ?: 1.0f }

    val themeMode: Flow<String> = context.dataStore.data
        .map { preferences -> preferences[THEME_MODE] ?: "System" }

    val languageCode: Flow<String> = context.dataStore.data
        .map { preferences -> preferences[LANGUAGE_CODE] ?: "auto" }

    suspend fun addCustomBgUri(uri: String) {
        // Reading and writing inside one edit keeps concurrent adds from overwriting each other,
        // and adding a URI that is already present leaves the set as it was.
        context.dataStore.edit { preferences ->
            val current = preferences[CUSTOM_BG_URIS] ?: emptySet()
            preferences[CUSTOM_BG_URIS] = current + uri
        }
    }

    suspend fun removeCustomBgUri(uri: String) {
        context.dataStore.edit { preferences ->
            val current = preferences[CUSTOM_BG_URIS] ?: emptySet()
            // Removing a URI that is not in the set changes nothing, and the selection check below
            // still runs.
            preferences[CUSTOM_BG_URIS] = current - uri
            // Removing the selected background falls back to the first built-in one
            if (preferences[SELECTED_BG_URI] == uri) {
                preferences.remove(SELECTED_BG_URI)
                preferences[SELECTED_BG_INDEX] = 0
            }
        }
    }

    suspend fun saveFontName(name: String) {
        context.dataStore.edit { preferences ->
            preferences[FONT_NAME] = name
        }
    }

    suspend fun saveFontSizeScale(scale: Float) {
        context.dataStore.edit { preferences ->
            preferences[FONT_SIZE_SCALE] = scale
        }
    }

    // The index is always written, and the URI key is either set or cleared, so a null uri never
    // leaves an old URI paired with the new index.
    suspend fun saveSelectedBg(index: Int, uri: String?) {
        context.dataStore.edit { preferences ->
            preferences[SELECTED_BG_INDEX] = index
            if (uri != null) {
                preferences[SELECTED_BG_URI] = uri
            } else {
                preferences.remove(SELECTED_BG_URI)
            }
        }
    }

    suspend fun saveThemeMode(mode: String) {
        // The string is stored as given with no check, and themeMode returns it unchanged.
        context.dataStore.edit { it[THEME_MODE] = mode }
    }

    suspend fun saveLanguageCode(code: String) {
        context.dataStore.edit { it[LANGUAGE_CODE] = code }
    }
}
