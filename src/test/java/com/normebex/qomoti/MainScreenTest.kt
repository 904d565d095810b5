/*
 * Robolectric tests of the main quote pager: browsing, category filter, search, favorite heart,
 * background choice and font settings. Each test compares what is shown with mainQuotes, read from
 * the raw resource, and reads results back from the stores with first(). The pager's icons are
 * reached by position through clickIcon: 1 filter, 2 search, 3 background, 4 heart.
 */
package com.normebex.qomoti

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import com.normebex.qomoti.data.SettingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = AppRule()

    /**
     * A getter, so each use builds a SettingsDataStore over the app context.
     */
    private val settings get() = SettingsDataStore(context)

    @Test
    fun browsesQuotesOfTheDeviceLanguageAndRecordsThemInHistory() {
        startApp()
        compose.openMain()
        val quotes = mainQuotes
        val first = compose.shownQuote(quotes)
        // Some text from the footer_motivation array must be on screen.
        assertTrue(context.resources.getStringArray(R.array.footer_motivation).any { compose.shows(it) })
        compose.await { history() == listOf(first.text) }
        val index = quotes.indexOf(first)
        // The first quote may be the last one, in which case the next button is disabled and not
        // clicked.
        if (index == quotes.lastIndex) {
            compose.onNodeWithText(">").assertIsNotEnabled()
        } else {
            compose.clickText(">")
            compose.await { compose.shownQuote(quotes) == quotes[index + 1] }
            // History lists the newest first, so the next quote goes before the first one.
            compose.await { history() == listOf(quotes[index + 1].text, first.text) }
        }
    }

    @Test
    fun filterListsMergedCategoriesWithCountsAndNarrowsThePager() {
        startApp()
        compose.openMain()
        compose.clickIcon(1)
        compose.waitForText(string(R.string.select_category))
        // All counts every quote, 12 = 2 + 5 + 5, and Other comes right after All, ahead of the
        // named categories.
        assertEquals(
            listOf(listOf("All", "12"), listOf("Other", "2"), listOf("Life", "5"), listOf("Wisdom", "5"), listOf("Close")),
            compose.dialogRows()
        )

        compose.clickText("Life")
        val life = mainQuotes.filter { it.category == "Life" }
        // The filtered pager starts at the first Life quote; four next clicks reach the fifth,
        // after which next is disabled.
        compose.await { compose.shownQuote() == life[0] }
        repeat(4) { page ->
            compose.clickText(">")
            compose.await { compose.shownQuote() == life[page + 1] }
        }
        compose.onNodeWithText(">").assertIsNotEnabled()
    }

    @Test
    fun searchMatchesTheQuoteTextIgnoringCase() {
        startApp()
        compose.openMain()
        compose.clickIcon(2)
        compose.onNode(hasSetTextAction()).performTextInput("TIME")
        val matches = mainQuotes.filter { it.text.contains("time", ignoreCase = true) }
        // Exactly two quotes must contain the word, so a change in the raw data shows up here
        // rather than in the pager checks.
        assertEquals(2, matches.size)
        compose.await { compose.shownQuote() == matches[0] }
        compose.clickText(">")
        compose.await { compose.shownQuote() == matches[1] }
        compose.onNodeWithText(">").assertIsNotEnabled()

        // A query that matches no quote shows the no-quotes text.
        compose.onNode(hasSetTextAction()).performTextReplacement("zebra")
        compose.waitForText(string(R.string.no_quotes_found))
    }

    @Test
    fun heartTogglesTheShownQuoteInFavorites() {
        startApp()
        compose.openMain()
        val quote = compose.shownQuote()
        // Icon 4 is the heart; the first tap saves the shown quote and the second removes it.
        compose.clickIcon(4)
        compose.await { favorites() == setOf(quote.text) }
        compose.clickIcon(4)
        compose.await { favorites().isEmpty() }
    }

    @Test
    fun pickedBackgroundIsSavedAndGalleryOnesAreAddedAndDeleted() {
        val activity: Activity = startApp().get()
        compose.openMain()
        compose.clickIcon(3)
        compose.waitForText(string(R.string.select_background))
        // Picking built-in image 2 in the dialog saves index 2 and no custom Uri.
        compose.clickIcon(2, inDialog = true)
        compose.await { runBlocking { settings.selectedBgIndex.first() } == 2 }
        assertEquals(null, runBlocking { settings.selectedBgUri.first() })

        compose.clickIcon(3)
        compose.clickText(string(R.string.add_from_gallery))
        // Robolectric records the started gallery request, and receiveResult hands back a content
        // Uri as if an image had been picked.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/bg")))
        compose.await { runBlocking { settings.customBgUris.first() } == setOf("content://media/bg") }
        // The thumbnail of a custom background uses its Uri as content description; a long press
        // asks for deletion, and OK removes the Uri from the store.
        compose.onNodeWithContentDescription("content://media/bg").performTouchInput { longClick() }
        compose.clickText(context.getString(android.R.string.ok))
        compose.await { runBlocking { settings.customBgUris.first() }.isEmpty() }
    }

    @Test
    fun fontSettingsAreSavedKeptOnRestartAndReset() {
        val app = startApp()
        compose.openMain()
        compose.openDrawerItem(R.string.drawer_design)
        compose.clickText("Serif")
        // The slider is moved through its SetProgress action to 1.57; the store check is > 1.5,
        // while the label after restart must read 1.57.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.57f) }
        compose.await { runBlocking { settings.fontName.first() == "Serif" && settings.fontSizeScale.first() > 1.5f } }
        compose.clickText(context.getString(android.R.string.cancel))

        // startAgain destroys the activity and starts a new one with keepData, so the saved font
        // must survive.
        app.startAgain()
        compose.openMain()
        compose.openDrawerItem(R.string.drawer_design)
        compose.waitForText(string(R.string.font_size_value, "1.57"))
        compose.clickText(string(R.string.reset))
        // Reset returns the font to Sans and the scale to 1.0.
        compose.await { runBlocking { settings.fontName.first() == "Sans" && settings.fontSizeScale.first() == 1.0f } }
    }
}
