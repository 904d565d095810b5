/*
 * Checkbox handler that adds one quote text to the shared selection set or removes it.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState

internal class QuoteSelectionToggle(
    private val isSelected: Boolean,
    private val quoteText: String,
    private val selectedQuotes: MutableState<Set<String>>
) : (Boolean) -> Unit {
    // The checked value is ignored; the current selection state decides the toggle.
    override fun invoke(value: Boolean) {
        // The captured flag decides: true removes quoteText and false adds it. Because it is a
        // set, re-adding or removing an absent text leaves it unchanged.
        selectedQuotes.value =
            if (isSelected) {
                selectedQuotes.value - quoteText
            } else {
                selectedQuotes.value + quoteText
            }
    }
}
