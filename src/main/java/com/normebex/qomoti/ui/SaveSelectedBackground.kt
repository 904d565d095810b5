/*
 * Stores the chosen background slot index together with its URI string through saveSelectedBg.
 */
package com.normebex.qomoti.ui

import com.normebex.qomoti.data.SettingsDataStore

internal suspend fun saveSelectedBackground(
    settings: SettingsDataStore,
    index: Int,
    uri: String
) {
    settings.saveSelectedBg(index, uri)
}
