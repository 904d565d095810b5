/*
 * Hands the language code, context and settings store to applyLanguageSequentially and suspends
 * until that call returns.
 */
package com.normebex.qomoti.ui

import android.content.Context

import com.normebex.qomoti.data.SettingsDataStore

internal suspend fun applyLanguage(
    context: Context,
    settings: SettingsDataStore,
    code: String
) {
    applyLanguageSequentially(context, settings, code)
}
