/*
 * Holds the icons and text labels for the favorites screen as reusable composable lambdas. Each
 * can be passed straight into a slot parameter, such as a top bar action, a search field icon or a
 * dialog button. Each lambda resolves its string resource and theme color only when composed, so
 * labels follow the current locale and color scheme. No state is shared between them.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.normebex.qomoti.R

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it still points toward the leading
 * edge.
 */
internal val BackIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.back_button_desc),
    )
}

/**
 * The error color marks removal as a destructive action.
 */
internal val RemoveFavoriteIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.remove_favorite_desc),
        tint = MaterialTheme.colorScheme.error,
    )
}

internal val DeleteAllIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.DeleteSweep,
        contentDescription = stringResource(R.string.delete_all_favorites),
        tint = MaterialTheme.colorScheme.error,
    )
}

internal val SearchPlaceholder: @Composable (() -> Unit) = {
    Text(text = stringResource(id = R.string.search_placeholder))
}

/**
 * A null description marks the icon as decorative, so accessibility services skip it.
 */
internal val SearchIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
    )
}

internal val ClearSearchIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = stringResource(R.string.clear_search),
    )
}

internal val ShareIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(R.string.button_share),
        tint = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Same image, description and tint as RemoveFavoriteIcon, kept as a separate value.
 */
internal val RemoveFavoriteIconInList: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.remove_favorite_desc),
        tint = MaterialTheme.colorScheme.error,
    )
}

/**
 * The RowScope receiver matches the content slot of Material buttons, so this lambda can be passed
 * as button content directly. Its label is a fixed literal rather than a string resource.
 */
internal val OkButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = "OK")
}

internal val HintHoldToSelect: @Composable (() -> Unit) = {
    Text(text = stringResource(id = R.string.hint_hold_to_select))
}

internal val ConfirmButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(id = R.string.confirm))
}

internal val CancelButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(id = R.string.cancel))
}

/**
 * Supplies the title slot of the confirmation dialog, and DeleteAllConfirmText below supplies its
 * body.
 */
internal val DeleteAllConfirmTitle: @Composable (() -> Unit) = {
    Text(text = stringResource(id = R.string.delete_all_favorites_confirm_title))
}

internal val DeleteAllConfirmText: @Composable (() -> Unit) = {
    Text(text = stringResource(id = R.string.delete_all_favorites_confirm_text))
}
