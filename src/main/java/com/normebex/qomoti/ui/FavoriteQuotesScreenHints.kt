/*
 * Suspends two and a half seconds, then clears the given hint flag.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun hideHintAfterDelay(showHint: MutableState<Boolean>) {
    delay(2500)
    showHint.value = false
}
