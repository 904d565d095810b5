package com.normebex.qomoti

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.InterstitialAd
import com.normebex.qomoti.data.FavoritesDataStore
import com.normebex.qomoti.data.HistoryDataStore
import com.normebex.qomoti.data.dataStore
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.loadQuotesFromRaw
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

val context: Context get() = ApplicationProvider.getApplicationContext()

fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

val mainQuotes: List<Quote> get() = loadQuotesFromRaw(context, R.raw.quotes_multilang)

fun favorites(): Set<String> = runBlocking { FavoritesDataStore.getFavorites(context).first() }

fun history(): List<String> = runBlocking { HistoryDataStore.getHistory(context).first() }

/**
 * Starts MainActivity as Android would. The stores outlive a test in the same JVM, so they are
 * emptied first unless keepData asks for a restart over the data of the run before.
 */
fun startApp(firstLaunch: Boolean = false, paid: Boolean = false, keepData: Boolean = false): ActivityController<MainActivity> {
    if (!keepData) {
        runBlocking {
            context.dataStore.edit { it.clear() }
            HistoryDataStore.clearHistory(context)
            favorites().forEach { FavoritesDataStore.toggleFavorite(context, it) }
        }
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", firstLaunch).commit()
    }
    BillingClient.ownedProducts.clear()
    if (paid) BillingClient.ownedProducts += "pro_version"
    InterstitialAd.shownCount = 0
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }
}

private val started = mutableListOf<ActivityController<MainActivity>>()

/**
 * The compose rule of every test. When the test ends, each activity it started is closed and the
 * main looper runs what that posted: Robolectric drops the looper's messages before the next test,
 * and a dropped message of Compose's snapshot dispatcher leaves every later state write in this
 * JVM unapplied, so that Compose never gets idle again.
 */
class AppRule(private val rule: ComposeTestRule = createEmptyComposeRule()) : ComposeTestRule by rule {
    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() = try {
            rule.apply(base, description).evaluate()
        } finally {
            started.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
            started.clear()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/** Closes this activity and starts a new one over the same data, as a second start of the app. */
fun ActivityController<MainActivity>.startAgain(): ActivityController<MainActivity> {
    pause().stop().destroy()
    return startApp(keepData = true)
}

fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Waits up to 15 s for the condition, letting the main looper run the work that DataStore hands back. */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(15_000) { waitForIdle(); condition() }

fun ComposeTestRule.waitForText(text: String) = await { shows(text) }

fun ComposeTestRule.clickText(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
    waitForIdle()
}

/** Opens the quotes without author from the mode picker. */
fun ComposeTestRule.openMain() {
    clickText(string(R.string.mode_select_no_author))
    waitForText(string(R.string.button_share))
}

/** The quote the pager shows, among the given ones. */
fun ComposeTestRule.shownQuote(quotes: List<Quote> = mainQuotes): Quote = quotes.single { shows(it.text) }

private val untitled = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

/**
 * Clicks a clickable icon that carries no text, counted top to bottom, then left to right: on the
 * main screen 0 is the menu, 1 the filter, 2 search, 3 the background and 4 the heart. Icons in a
 * dialog are counted apart from the screen's.
 */
fun ComposeTestRule.clickIcon(index: Int, inDialog: Boolean = false) {
    waitForIdle()
    val node = onAllNodes(untitled and if (inDialog) hasAnyAncestor(isDialog()) else !hasAnyAncestor(isDialog())).fetchSemanticsNodes()
        .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))[index]
    onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
    waitForIdle()
}

/** The texts of each clickable row of the open dialog, top to bottom. */
fun ComposeTestRule.dialogRows(): List<List<String>> = onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))
    .fetchSemanticsNodes().mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } }

fun ComposeTestRule.openDrawerItem(label: Int) {
    clickIcon(0)
    clickText(string(label))
}
