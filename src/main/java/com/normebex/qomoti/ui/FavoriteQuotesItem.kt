/*
 * Draws one favorite quote as a rounded, clickable card in a lazy list, using its category from
 * the full quote list. The class holds shared Compose state (selection set, selection mode, hint
 * flag, share target, share dialog flag, UI state) and passes the same state objects to
 * QuoteLongPressAction, QuoteClickAction and QuoteCardContent, so a change made through one item
 * shows up wherever that state is read. Calling the instance with a LazyItemScope and an index
 * draws the entry of items at that index.
 */
package com.normebex.qomoti.ui

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.normebex.qomoti.util.Quote
import kotlinx.coroutines.CoroutineScope

class FavoriteQuotesItem(
    private val items: List<String>,
    private val allQuotes: List<Quote>,
    private val selectedQuotesState: MutableState<Set<String>>,
    private val onQuoteSelected: (String) -> Unit,
    private val selectionModeState: MutableState<Boolean>,
    private val showHintState: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val selectedQuoteForShareState: MutableState<String?>,
    private val showShareDialogState: MutableState<Boolean>,
    private val uiState: MutableState<UiState>
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items; an index outside it throws IndexOutOfBoundsException.
        val quoteText = items[index]
        // Selection is keyed by quote text, so two favorites with identical text are selected or
        // deselected together.
        val isSelected = selectedQuotesState.value.contains(quoteText)
        // The first quote whose text matches gives the category; when none matches, the category
        // falls back to an empty string.
        val category = allQuotes.find { it.text == quoteText }?.category ?: ""
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            val shape = RoundedCornerShape(16.dp)
            // Remembered so the same interaction source, and so the ripple state, survives
            // recomposition.
            val interactionSource = remember { MutableInteractionSource() }
            // Keyed on quoteText so the action is rebuilt when this slot shows a different quote;
            // the state holders stay the same objects, so they are not keys.
            val onLongClick = remember(quoteText) {
                QuoteLongPressAction(
                    quoteText = quoteText,
                    selectionMode = selectionModeState,
                    selectedQuotes = selectedQuotesState,
                    showHint = showHintState
                )
            }
            // isSelected is a key because the action captures the selection value when it is
            // created; toggling the quote rebuilds it with the new value.
            val onClick = remember(isSelected, quoteText, onQuoteSelected) {
                QuoteClickAction(
                    isSelected = isSelected,
                    quoteText = quoteText,
                    onQuoteSelected = onQuoteSelected,
                    selectionMode = selectionModeState,
                    selectedQuotes = selectedQuotesState
                )
            }
            // The card is clipped to the same shape it draws, so the ripple stays inside the
            // rounded corners.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .combinedClickable(
                        interactionSource = interactionSource,
                        indication = ripple(),
                        onLongClick = onLongClick,
                        onClick = onClick
                    ),
                shape = shape,
                elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
            ) {
                // A new QuoteCardContent is built on each recomposition, and Content() runs with
                // it as the receiver.
                with(QuoteCardContent(
                    isSelected = isSelected,
                    quoteText = quoteText,
                    selectionMode = selectionModeState,
                    selectedQuotes = selectedQuotesState,
                    category = category,
                    scope = coroutineScope,
                    context = context,
                    selectedQuoteForShare = selectedQuoteForShareState,
                    showShareDialog = showShareDialogState,
                    uiState = uiState
                )) { Content() }
            }
        }
    }
}
