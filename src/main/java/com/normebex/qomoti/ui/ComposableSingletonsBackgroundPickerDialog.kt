/*
 * Keeps the dialog's button and delete-confirmation texts as composable lambdas in one object, so
 * each lambda is built once and shared. Each lambda resolves its string resource when it is
 * composed.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.normebex.qomoti.R

/**
 * Shared composable content for the background picker dialog's buttons and
 * delete confirmation texts.
 */
internal object ComposableSingletonsBackgroundPickerDialog {
    val addFromGalleryLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.add_from_gallery), fontSize = 16.sp)
    }

    val closeLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.close), fontSize = 18.sp)
    }

    /**
     * Uses the platform's own OK string and the default font size, unlike the other button texts.
     */
    val okLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = android.R.string.ok))
    }

    /**
     * Has no RowScope receiver, so it fits plain composable slots rather than button content.
     */
    val deleteBackgroundTitleLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.delete_background_title))
    }

    val deleteBackgroundMessageLambda: @Composable () -> Unit = {
        Text(text = stringResource(R.string.delete_background_message))
    }
}
