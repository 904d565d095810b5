/*
 * Renders one tappable image per grid cell from a list of drawable resource ids, fading it in
 * through column's AnimatedVisibility. A tap sets the shared isGenerating flag, which disables
 * clicks on every cell that reads the same state. A coroutine in coroutineScope then waits,
 * reports the id through onImageSelected, waits again and clears the flag. The MutableState
 * belongs to the caller, so the caller sees the busy flag and can also change it.
 */
package com.normebex.qomoti.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ItemsContent(
    private val items: List<Int>,
    private val column: ColumnScope,
    private val coroutineScope: CoroutineScope,
    private val onImageSelected: (Int) -> Unit,
    isGeneratingState: MutableState<Boolean>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    /**
     * Delegating to the caller's state means a write here recomposes everything that reads it,
     * including the other cells.
     */
    private var isGenerating by isGeneratingState

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val resId = items[index]
        // visible is always true, so this only plays the 400 ms fade-in when the cell first enters
        // composition.
        column.AnimatedVisibility(
            visible = true,
            enter = fadeIn(animationSpec = tween(400))
        ) {
            // Read during composition, so a flag change recomposes the cell and flips enabled.
            val isGenEnabled = !isGenerating
            val interactionSource = remember { MutableInteractionSource() }
            // Keyed on resId, so a cell reused for a new image gets a click lambda that reports
            // the new id.
            val onImageClick = remember<() -> Unit>(coroutineScope, onImageSelected, resId) { {
                // Clicks stay disabled until the selection has been applied.
                isGenerating = true
                coroutineScope.launch {
                    // Example timing: the selection is reported 1200 ms after the tap, and clicks
                    // come back 300 ms later, 1500 ms in all.
                    delay(1200)
                    onImageSelected(resId)
                    delay(300)
                    isGenerating = false
                }
            } }
            // With indication set to null, taps show no ripple, and a disabled cell ignores taps
            // with no visual change.
            Image(
                painter = painterResource(id = resId),
                contentDescription = null,
                modifier = Modifier
                    .padding(8.dp)
                    .size(90.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = isGenEnabled,
                        onClick = onImageClick
                    ),
                contentScale = ContentScale.Crop
            )
        }
    }
}
