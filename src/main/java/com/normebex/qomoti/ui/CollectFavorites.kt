/*
 * Replaces the held favorites set wholesale, so any Compose reader of the state recomposes.
 */
package com.normebex.qomoti.ui

import androidx.compose.runtime.MutableState

internal suspend fun collectFavorites(
    favoritesDelegate: MutableState<Set<String>>,
    set: Set<String>
) {
    favoritesDelegate.value = set
}
