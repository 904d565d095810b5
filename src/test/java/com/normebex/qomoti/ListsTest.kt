/*
 * Robolectric tests of the favorites, history and authors lists. Data is put straight into
 * FavoritesDataStore and HistoryDataStore after the main screen shows its first quote. The lists
 * are then driven through the UI, and each result is checked back against the stores with
 * favorites() and history(). On-screen order is checked by sorting texts by the top edge of their
 * nodes and comparing with the expected order.
 */
package com.normebex.qomoti

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.normebex.qomoti.data.FavoritesDataStore
import com.normebex.qomoti.data.HistoryDataStore
import com.normebex.qomoti.util.loadQuotesFromRaw
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    @get:Rule
    val compose = AppRule()

    /**
     * Top edge of the node in root coordinates, used to sort texts into the order they are drawn.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * The main screen is recognised by its share button, together with the given quote.
     */
    private fun showsOnMainScreen(text: String) = compose.await { compose.shows(string(R.string.button_share)) && compose.shows(text) }

    @Test
    fun favoritesScreenListsSearchesSelectsDeletesSharesAndClears() {
        startApp()
        compose.openMain()
        val shown = compose.shownQuote()
        // Three quotes other than the shown one, so the saved count is exactly 3 whatever the
        // shown quote's heart state.
        val (a, b, c) = mainQuotes.filter { it != shown }.take(3).map { it.text }
        runBlocking { listOf(a, b, c).forEach { FavoritesDataStore.toggleFavorite(context, it) } }
        // A quote picked in favorites is shown, whichever category was open.
        compose.clickIcon(1)
        // Icon 1 opens the filter, and "Life" narrows the pager; a favorite picked afterwards must
        // still show, even if it is outside that category.
        compose.clickText("Life")
        compose.openDrawerItem(R.string.drawer_favorites)
        compose.waitForText(string(R.string.favorite_saved_count, 3))
        compose.clickText(c)
        showsOnMainScreen(c)

        compose.openDrawerItem(R.string.drawer_favorites)
        compose.onNodeWithContentDescription(string(R.string.open_search)).performClick()
        // The upper-case query checks that the search ignores case; only a matches, so the count
        // is 1.
        compose.onNode(hasSetTextAction()).performTextInput(a.uppercase())
        compose.waitForText(string(R.string.favorite_saved_count, 1))
        compose.onNodeWithContentDescription(string(R.string.close_search)).performClick()

        // A long press starts selection with a already selected, and a plain tap on b adds it,
        // giving 2 selected.
        compose.onNodeWithText(a).performTouchInput { longClick() }
        compose.waitForText(string(R.string.hint_hold_to_select))
        compose.clickText(b)
        compose.waitForText(string(R.string.favorite_selected_count, 2))
        compose.onNodeWithContentDescription(string(R.string.delete_favorites_text)).performClick()
        // Deleting both selected entries leaves only c in the store.
        compose.await { favorites() == setOf(c) }

        compose.onNodeWithContentDescription("Share quote").performClick()
        compose.waitForText(string(R.string.copy_quote))
        compose.clickText(string(R.string.close))

        // Clearing asks for confirmation, then empties the store and shows the empty text.
        compose.onNodeWithContentDescription(string(R.string.clear_all_favorites_title)).performClick()
        compose.clickText(string(R.string.clear_all))
        compose.await { favorites().isEmpty() }
        compose.waitForText(string(R.string.no_favorites_text))
    }

    @Test
    fun historyListsNewestFirstSearchesDeletesAndClears() {
        startApp()
        compose.openMain()
        val shown = compose.shownQuote()
        // Waiting until the shown quote is recorded makes the two later additions newer than it,
        // so newest first gives newer, older, shown.
        compose.await { history() == listOf(shown.text) }
        val (older, newer) = mainQuotes.filter { it != shown }.take(2).map { it.text }
        runBlocking { listOf(older, newer).forEach { HistoryDataStore.addToHistory(context, it) } }
        compose.openDrawerItem(R.string.drawer_history)
        compose.waitForText(string(R.string.history_count, 3))
        // Sorting the expected list by drawn position must leave it unchanged, which proves the
        // newest-first order.
        assertEquals(listOf(newer, older, shown.text), listOf(newer, older, shown.text).sortedBy { top(it) })

        compose.onNode(hasSetTextAction()).performTextInput(newer.uppercase())
        compose.waitForText(string(R.string.history_count, 1))
        // The query is cleared so the full list returns before a row is deleted.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        // The delete icon is matched by its parent row's text, so only the row of older is hit.
        compose.onNode(hasContentDescription(string(R.string.delete_quote_description)) and hasParent(hasText(older))).performClick()
        compose.await { history() == listOf(newer, shown.text) }

        compose.clickText(shown.text)
        showsOnMainScreen(shown.text)
        compose.openDrawerItem(R.string.drawer_history)
        compose.onNodeWithContentDescription(string(R.string.clear_history_description)).performClick()
        compose.await { history().isEmpty() }
        compose.waitForText(string(R.string.history_empty))
    }

    @Test
    fun authorsListSearchesAndOpensOnlyThatAuthorsQuotes() {
        startApp()
        // Choosing the with-author mode in the picker opens the authors list.
        compose.clickText(string(R.string.mode_select_with_author))
        compose.waitForText("Lao Tzu")
        // Authors are drawn in alphabetical order.
        assertEquals(listOf("Confucius", "Lao Tzu", "Seneca"), listOf("Lao Tzu", "Seneca", "Confucius").sortedBy { top(it) })
        // Each of the three rows shows a count of 2 quotes.
        assertEquals(3, compose.onAllNodes(hasText(string(R.string.authors_count, 2))).fetchSemanticsNodes().size)
        // The upper-case prefix must match while hiding the other authors; an author with no
        // quotes gives the not-found text.
        compose.onNode(hasSetTextAction()).performTextInput("LAO")
        compose.await { compose.shows("Lao Tzu") && !compose.shows("Seneca") }
        compose.onNode(hasSetTextAction()).performTextReplacement("Plato")
        compose.waitForText(string(R.string.no_authors_found))
        compose.onNode(hasSetTextAction()).performTextReplacement("")

        compose.clickText("Lao Tzu")
        // This author's quotes from the same raw resource; shownQuote fails unless exactly one of
        // them is shown.
        val laoTzu = loadQuotesFromRaw(context, R.raw.quotes_authors_multilang).filter { it.author == "Lao Tzu" }
        compose.await { compose.shows(string(R.string.button_share)) }
        compose.shownQuote(laoTzu)
        compose.waitForText("Lao Tzu")
        compose.clickIcon(1)
        compose.waitForText(string(R.string.select_author))
        // In author mode the filter offers only All, the opened author and Cancel, taking the
        // first text of each row.
        assertEquals(listOf("All", "Lao Tzu", "Cancel"), compose.dialogRows().map { it.first() })
        compose.clickText(string(R.string.cancel))

        compose.openDrawerItem(R.string.drawer_all_authors)
        compose.waitForText(string(R.string.authors_intro_subtitle))
    }
}
