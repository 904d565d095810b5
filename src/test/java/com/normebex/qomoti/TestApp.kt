package com.normebex.qomoti

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.InterstitialAd
import com.normebex.qomoti.data.FavoritesDataStore
import com.normebex.qomoti.data.HistoryDataStore
import com.normebex.qomoti.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

val context: Context get() = ApplicationProvider.getApplicationContext()

fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

/** Empties every store (they outlive a test in the same JVM) and starts MainActivity as Android would. */
fun startApp(firstLaunch: Boolean = false, paid: Boolean = false): ActivityController<MainActivity> {
    runBlocking {
        context.dataStore.edit { it.clear() }
        HistoryDataStore.clearHistory(context)
        FavoritesDataStore.getFavorites(context).first().forEach { FavoritesDataStore.toggleFavorite(context, it) }
    }
    BillingClient.ownedProducts.clear()
    if (paid) BillingClient.ownedProducts += "pro_version"
    InterstitialAd.shownCount = 0
    context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", firstLaunch).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.clickText(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
    waitForIdle()
}
