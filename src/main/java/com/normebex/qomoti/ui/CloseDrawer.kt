/*
 * Suspends until the given drawer has been animated to closed.
 */
package com.normebex.qomoti.ui

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) { drawerState.close() }
