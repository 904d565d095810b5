/*
 * Writes each font name a flow emits into a Compose MutableState, so composables reading that
 * state recompose with the newest name.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.FlowCollector

class FontNameCollector(fontNameState: MutableState<String>) : FlowCollector<String> {
    private var fontName by fontNameState
    override suspend fun emit(value: String) {
        fontName = value
    }
}
