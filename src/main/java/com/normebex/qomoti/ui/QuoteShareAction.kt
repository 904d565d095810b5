/*
 * Share handler that records which quote to share and then opens the share dialog.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState

internal class QuoteShareAction(
    private val quoteText: String,
    private val selectedQuoteForShare: MutableState<String?>,
    private val showShareDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Overwrites any quote chosen earlier.
        selectedQuoteForShare.value = quoteText
        showShareDialog.value = true
    }
}
