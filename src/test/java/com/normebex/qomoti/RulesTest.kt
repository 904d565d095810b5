/*
 * Robolectric tests of rules that lie under the UI: how the quote loader reads JSON, how small and
 * blank categories merge in the filter dialog, how removing custom backgrounds moves the
 * selection, and how history treats a repeated quote.
 */
package com.normebex.qomoti

import android.content.ContextWrapper
import android.content.res.Resources
import androidx.activity.compose.setContent
import com.normebex.qomoti.data.HistoryDataStore
import com.normebex.qomoti.data.SettingsDataStore
import com.normebex.qomoti.ui.BillingManager
import com.normebex.qomoti.ui.MainScreen
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.loadQuotesFromRaw
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val compose = AppRule()

    /** Loads the given JSON as if it were a raw resource. */
    @Suppress("DEPRECATION")
    private fun load(json: String): List<Quote> {
        // openRawResource returns the JSON's bytes for any id, and the wrapping context hands out
        // these resources, so loadQuotesFromRaw reads the given text with id 0.
        val resources = object : Resources(context.assets, context.resources.displayMetrics, context.resources.configuration) {
            override fun openRawResource(id: Int) = json.byteInputStream()
        }
        return loadQuotesFromRaw(object : ContextWrapper(context) { override fun getResources() = resources }, 0)
    }

    @Test
    fun loaderTakesTheDeviceLanguageSkipsBlankTextsAndFillsDefaults() {
        // Entry 1 is kept trimmed with its English text, and its blank author counts as none.
        // Entries 2 (no English text) and 3 (blank text) are skipped, as is the null. The last
        // entry has no id and gets unknown_4 from its index 4, plus the default category of the
        // expected value.
        val quotes = load(
            """[{"id": "1", "texts": {"en": " Kept ", "uk": "Так"}, "category": {"en": "Life"}, "author": {"en": " "}},
                {"id": "2", "texts": {"uk": "Лише українською"}, "category": {"uk": "Життя"}},
                {"id": "3", "texts": {"en": "  "}},
                null,
                {"texts": {"en": "No category"}, "author": {"en": "Seneca"}}]"""
        )
        assertEquals(listOf(Quote("1", "Life", "Kept"), Quote("unknown_4", "Без категорії", "No category", "Seneca")), quotes)
        // Text that is not JSON gives an empty list.
        assertEquals(emptyList<Quote>(), load("not json"))
    }

    @Test
    fun blankAndSmallCategoriesMergeIntoOtherListedAfterAll() {
        val activity = startApp().get()
        // Five quotes of Five, four of Four and one with a blank category: All 10, Other 5 (4 +
        // 1), and Five stays on its own.
        val quotes = List(5) { Quote("a$it", "Five", "Five $it") } + List(4) { Quote("b$it", "Four", "Four $it") } +
            Quote("c", " ", "Blank")
        compose.runOnUiThread {
            activity.setContent { MainScreen(BillingManager(activity), false, {}, {}, null, {}, {}, 0, false, {}, null, quotes) }
        }
        compose.clickIcon(1)
        assertEquals(
            listOf(listOf("All", "10"), listOf("Other", "5"), listOf("Five", "5"), listOf("Close")),
            compose.dialogRows()
        )
    }

    @Test
    fun removingTheSelectedCustomBackgroundFallsBackToTheFirstBuiltIn() = runBlocking {
        startApp()
        val store = SettingsDataStore(context)
        store.addCustomBgUri("content://a")
        store.addCustomBgUri("content://b")
        // Index -1 together with a Uri marks a custom background as selected.
        store.saveSelectedBg(-1, "content://b")
        store.removeCustomBgUri("content://a")
        assertEquals(-1 to "content://b", store.selectedBgIndex.first() to store.selectedBgUri.first())
        store.removeCustomBgUri("content://b")
        // Removing the Uri that is selected falls back to built-in index 0 with no Uri, while
        // removing another Uri leaves the selection alone.
        assertEquals(0 to null, store.selectedBgIndex.first() to store.selectedBgUri.first())
        assertEquals(emptySet<String>(), store.customBgUris.first())
    }

    @Test
    fun historyMovesARepeatedQuoteToTheTop() = runBlocking {
        startApp()
        // The second "a" moves to the top instead of adding a duplicate, giving a, b.
        listOf("a", "b", "a").forEach { HistoryDataStore.addToHistory(context, it) }
        assertEquals(listOf("a", "b"), history())
        HistoryDataStore.removeFromHistory(context, "a")
        assertEquals(listOf("b"), history())
    }
}
