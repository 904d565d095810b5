/*
 * Copies each emitted scale into a MutableFloatState as it arrives; readers of that state
 * recompose, and only the latest value is kept.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.FlowCollector

class FontSizeScaleCollector(fontSizeScaleState: MutableFloatState) : FlowCollector<Float> {
    private var fontSizeScale by fontSizeScaleState
    override suspend fun emit(value: Float) {
        fontSizeScale = value
    }
}
