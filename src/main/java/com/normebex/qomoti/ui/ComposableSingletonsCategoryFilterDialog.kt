package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.normebex.qomoti.R

/**
 * Shared composable content for the category filter dialog: a grid spacer item
 * and the close button text.
 */
internal object ComposableSingletonsCategoryFilterDialog {
    /**
     * Needs LazyGridItemScope, so it can only be passed as lazy grid item content; it adds 12dp of
     * height.
     */
    val spacerLambda: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    /**
     * Same text and 18sp size as the background picker's close label.
     */
    val closeLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.close), fontSize = 18.sp)
    }
}
