/*
 * The category filter dialog: every category in the given order with its count (the "all" entry
 * shows the total), picked by tapping its card or its radio button; the close button dismisses.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.normebex.qomoti.R

/**
 * The caller owns the selection: this dialog only reports a pick through onCategorySelected and a
 * close through onDismiss. Whether picking also closes the dialog depends on the caller.
 */
@Composable
fun CategoryFilterDialogContent(
    categories: List<String>,
    selectedCategory: String,
    categoryCounts: Map<String, Int>,
    allCategoryText: String,
    onCategorySelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    // Wraps the callback to accept a nullable category and drop null. It is remembered per
    // onCategorySelected, so each row gets the same lambda instance across recompositions.
    val onItemSelected: (String?) -> Unit = remember(onCategorySelected) { { it?.let(onCategorySelected) } }
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            shape = RoundedCornerShape(32.dp),
            color = colors.surface
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = stringResource(R.string.select_category),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(8.dp)
                )
                // The list is capped at 460dp and scrolls past that, so a long category list
                // leaves the close button visible.
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 460.dp)) {
                    // Rows are addressed by index into categories. AuthorCategoryFilterItem
                    // receives the full list, counts, selection and colours, and its result is
                    // invoked with the item scope and index.
                    items(categories.size) { index ->
                        AuthorCategoryFilterItem(
                            categories,
                            allCategoryText,
                            categoryCounts,
                            selectedCategory,
                            colors.secondaryContainer,
                            colors.surfaceVariant,
                            onItemSelected,
                            colors.outlineVariant,
                            colors.onSurfaceVariant
                        )(this, index)
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss, content = ComposableSingletonsCategoryFilterDialog.closeLambda)
                }
            }
        }
    }
}

/**
 * Draws one row: radio button, name and count. The radio reports the row's own category, and
 * selected only controls the radio's look.
 */
@Composable
fun CategoryItemContent(
    selected: Boolean,
    onCategorySelected: (String?) -> Unit,
    category: String,
    count: Int,
    onSurfaceVariant: Color
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = { onCategorySelected(category) })
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the name all free width, so the count stays at the row's end even for
        // long names.
        Text(text = category, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The count is shown exactly as passed in; this row does not compute any totals.
        Text(text = count.toString(), color = onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}
