/*
 * Stores the theme mode as its name string, not as the ThemeMode value.
 */
package com.normebex.qomoti.ui

import com.normebex.qomoti.data.SettingsDataStore

internal suspend fun saveThemeMode(
    settings: SettingsDataStore,
    mode: ThemeMode
) {
    settings.saveThemeMode(mode.name)
}
