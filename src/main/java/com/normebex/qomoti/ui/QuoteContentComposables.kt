/*
 * Collects the fixed labels and icons used around the quote view: the next-button text, the search
 * field's placeholder and icons, and the background-change icon. Each property is one lambda built
 * at object initialization, and its text is resolved from string resources when it is composed.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.normebex.qomoti.R

object QuoteContentComposables {
    /**
     * The RowScope receiver lets this be passed directly as a row-scoped content slot, such as a
     * button's.
     */
    val nextButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.button_next))
    }
    val searchPlaceholderText: @Composable () -> Unit = {
        Text(stringResource(R.string.search_placeholder))
    }
    /**
     * A null description leaves this icon unannounced by accessibility services.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Clear, stringResource(R.string.clear_search))
    }
    /**
     * The tint is read from MaterialTheme during composition, so the icon follows the current
     * color scheme.
     */
    val changeBackgroundIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Palette, stringResource(R.string.change_background), tint = MaterialTheme.colorScheme.primary)
    }
}
