/*
 * Click handler for a quote. In selection mode it adds the quote to the shared selection or
 * removes it; otherwise it passes the quote text to the callback.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState

internal class QuoteClickAction(
    private val isSelected: Boolean,
    private val quoteText: String,
    private val onQuoteSelected: (String) -> Unit,
    private val selectionMode: MutableState<Boolean>,
    private val selectedQuotes: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        if (selectionMode.value) {
            // isSelected is fixed at construction, so it must match the current set. For example,
            // true always removes the text.
            selectedQuotes.value =
                if (isSelected) {
                    selectedQuotes.value - quoteText
                } else {
                    selectedQuotes.value + quoteText
                }
        } else {
            onQuoteSelected.invoke(quoteText)
        }
    }
}
