/*
 * Six composable lambdas with a RowScope receiver, each showing one localized string in bodyLarge
 * type. Because they are vals on an object, each lambda is built once and the same instance is
 * reused wherever it is passed as button content. The first three stretch to full width and
 * start-align their text, while the last three do not.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.normebex.qomoti.R

// Button labels used by the share dialog's TextButtons.
internal object ComposableSingletonsShareDialog {
    /**
     * fillMaxWidth plus TextAlign.Start pins the label to the leading edge instead of letting it
     * size to its text.
     */
    internal val copyToClipboardLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.copy_to_clipboard),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Same layout as copyToClipboardLambda; only the string resource differs.
     */
    internal val shareAsTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.share_as_text),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.bodyLarge
        )
    }

    internal val createPostcardLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.create_postcard),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * No width modifier here, so the text keeps its intrinsic width inside the row.
     */
    internal val cancelLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    internal val pickFromGalleryLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.pick_from_gallery),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Same content and string as cancelLambda, but a separate lambda instance.
     */
    internal val cancelPickLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.cancel),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
