/*
 * Draws one favorite quote as a row, with the quote text and an optional category on the left and
 * share and delete buttons on the right. A checkbox is added in front while selection mode is on.
 * The class holds a few plain values and several MutableState holders supplied by its caller. It
 * hands pieces of that state to three action objects, which become the checkbox and button
 * callbacks. Content is an extension on ColumnScope, so it can only be called inside a Column.
 */
package com.normebex.qomoti.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * isSelected, quoteText and category are plain values fixed at construction, so a new checked
 * state shows only when the caller builds a new instance. The MutableState fields are read during
 * composition, so changes to them recompose this content.
 */
class QuoteCardContent(
    val isSelected: Boolean,
    val quoteText: String,
    val selectionMode: MutableState<Boolean>,
    val selectedQuotes: MutableState<Set<String>>,
    val category: String,
    val scope: CoroutineScope,
    val context: Context,
    val selectedQuoteForShare: MutableState<String?>,
    val showShareDialog: MutableState<Boolean>,
    val uiState: MutableState<UiState>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text side all the width the buttons leave, so long quotes wrap
            // instead of pushing the buttons off the row.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Show checkbox only in selection mode
                if (selectionMode.value) {
                    // Keying remember on isSelected and quoteText rebuilds the handler when either
                    // changes, so it never holds a stale checked value. selectedQuotes is not a
                    // key, so its holder is captured once per key pair.
                    val onCheckedChange = remember(isSelected, quoteText) { QuoteSelectionToggle(isSelected, quoteText, selectedQuotes) }
                    Checkbox(
                        checked = isSelected,
                        onCheckedChange = onCheckedChange
                    )
                    Spacer(Modifier.width(8.dp))
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = quoteText,
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Start
                    )

                    // Show category below quote if available
                    if (category.isNotBlank()) {
                        Text(
                            text = category,
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontSize = 14.sp
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Keyed only on quoteText, so the two dialog state holders are captured once for
                // each quote.
                val onShare = remember(quoteText) { QuoteShareAction(quoteText, selectedQuoteForShare, showShareDialog) }
                IconButton(
                    onClick = onShare
                ) {
                    Icon(
                        Icons.Default.Share,
                        contentDescription = "Share quote",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
                // uiState is not a key, so the holder captured on first composition is reused
                // until scope, context or quoteText changes.
                val onRemoveFavorite = remember(scope, context, quoteText) { QuoteFavoriteToggleAction(quoteText, scope, uiState, context) }
                // The button is disabled while an operation is in progress, which blocks repeat
                // taps. Reading uiState.value here re-enables it on recomposition once the flag
                // clears.
                IconButton(
                    onClick = onRemoveFavorite,
                    enabled = !uiState.value.isOperationInProgress
                ) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Remove from favorites",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}
