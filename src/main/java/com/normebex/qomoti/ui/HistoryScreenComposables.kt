/*
 * Gathers the fixed pieces of the history screen into one object: the title text, the back and
 * clear-history icons, the search placeholder and icons, and the per-quote delete icon. Each
 * property holds a single lambda, created once when the object is initialized, so every caller
 * passes the same reference. Most labels and descriptions come from string resources and follow
 * the device locale.
 */
package com.normebex.qomoti.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.normebex.qomoti.R

object HistoryScreenComposables {
    val historyTitleText: @Composable () -> Unit = {
        Text(stringResource(R.string.history_title))
    }
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back_button_description))
    }
    val clearHistoryIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, stringResource(R.string.clear_history_description))
    }
    val searchPlaceholderText: @Composable () -> Unit = {
        Text(stringResource(R.string.search_placeholder))
    }
    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Clear, "Очистити пошук")
    }
    /**
     * The tint is a fixed red rather than a theme color, so it does not change with the color
     * scheme.
     */
    val deleteQuoteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, stringResource(R.string.delete_quote_description), tint = Color.Red)
    }
}
