/*
 * Supplies two reusable button labels, close and reset to default, that read their text from
 * string resources. The RowScope receiver lets them go straight into a row-scoped content slot,
 * such as a Material 3 button's content.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.normebex.qomoti.R

object FontSettingsDialogComposables {
    val closeButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.close))
    }
    val resetToDefaultButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reset_to_default))
    }
}
