/*
 * One Robolectric test drives the settings screen. The support entry must start a VIEW intent with
 * the expected link. Choosing the dark theme must be saved and turn the navigation bar black.
 * Choosing Ukrainian must be saved and set the application locales through AppCompatDelegate.
 */
package com.normebex.qomoti

import android.content.Intent
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import com.normebex.qomoti.data.SettingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = AppRule()

    @Test
    fun settingsSaveAndApplyThemeAndLanguageAndOpenLinks() {
        val activity = startApp().get()
        val settings = SettingsDataStore(context)
        compose.openMain()
        compose.openDrawerItem(R.string.drawer_settings)

        compose.clickText(string(R.string.settings_support))
        // Robolectric records the intent the activity started in place of opening it.
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://send.monobank.ua/jar/YOUR_JAR_ID", link.action to link.dataString)

        compose.clickText(string(R.string.settings_theme))
        compose.clickText(string(R.string.theme_dark))
        // The saved value and its visible effect are awaited in one condition, since both follow
        // the click asynchronously.
        compose.await { runBlocking { settings.themeMode.first() } == "Dark" && activity.window.navigationBarColor == Color.BLACK }

        compose.clickText(string(R.string.settings_language))
        compose.clickText(string(R.string.lang_uk))
        compose.await { runBlocking { settings.languageCode.first() } == "uk" && AppCompatDelegate.getApplicationLocales().toLanguageTags() == "uk" }
    }
}
