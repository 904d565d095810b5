/*
 * Long-press handler that starts selection mode with only this quote selected and shows the hint.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState

internal class QuoteLongPressAction(
    private val quoteText: String,
    private val selectionMode: MutableState<Boolean>,
    private val selectedQuotes: MutableState<Set<String>>,
    private val showHint: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Does nothing while selection mode is already on, so an existing selection is never
        // reset.
        if (!selectionMode.value) {
            selectionMode.value = true
            selectedQuotes.value = setOf(quoteText)
            showHint.value = true
        }
    }
}
