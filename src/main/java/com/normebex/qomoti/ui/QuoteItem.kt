/*
 * Renders the quote at a given list index as a clickable rounded card, passing the stored scope,
 * history state and context through to QuoteCardContent for the card body. Clicking a card sends
 * its quote text to onQuoteSelected.
 */
package com.normebex.qomoti.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Helper composable for rendering a single quote row inside lists.
 */
class QuoteItem(private val items: List<String>, private val onQuoteSelected: (String) -> Unit, private val scope: CoroutineScope, private val historyState: State<List<String>>, private val context: Context) {
    @Composable
    fun Content(index: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val quote = items[index]
        val itemModifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
        val cardElevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        val cardShape = RoundedCornerShape(16.dp)
        // Keyed on the callback and quote, so recompositions reuse the same click lambda until
        // either changes.
        val onClick = remember(onQuoteSelected, quote) { { onQuoteSelected(quote) } }

        Card(
            onClick = onClick,
            modifier = itemModifier,
            shape = cardShape,
            elevation = cardElevation,
        ) {
            QuoteCardContent(
                scope = scope,
                historyState = historyState,
                quote = quote,
                context = context
            )
        }
    }
}
