/*
 * Renders the quote into a bitmap using the dialog's current font, rounds its corners (48f),
 * passes it to the share callback, then dismisses.
 */
package com.normebex.qomoti.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun shareQuotePostcard(
    context: Context,
    drawableId: Int,
    quote: String,
    author: String,
    onShareAsPostcard: (Bitmap) -> Unit,
    onDismiss: () -> Unit,
    shareDialogFontName: MutableState<String>,
    shareDialogFontSize: MutableFloatState
) {
    // Font state is read after this pause, so it reflects the latest choice.
    delay(150)
    val base = generateQuoteBitmap(context, drawableId, quote, author, shareDialogFontName.value, shareDialogFontSize.floatValue)
    val rounded = roundedBitmap(base, 48f)
    onShareAsPostcard(rounded)
    onDismiss()
}
