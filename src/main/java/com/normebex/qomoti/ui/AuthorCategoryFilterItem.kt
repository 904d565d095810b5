/*
 * Renders one entry of a category filter list as a clickable card, called once per index from a
 * lazy list. The constructor fixes the items, the per-category counts, the current selection and
 * the colours. Each call picks the category at the index, works out its count and whether it is
 * selected, and passes both to CategoryItemContent inside the card.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

internal class AuthorCategoryFilterItem(
    private val items: List<String>,
    private val allCategoryName: String,
    private val categoryCounts: Map<String, Int>,
    private val selectedCategory: String?,
    private val selectedCardColor: Color,
    private val cardColor: Color,
    private val onCategorySelected: (String?) -> Unit,
    private val outline: Color,
    private val onSurfaceVariant: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws; with counts {A=3, B=2} the all
        // entry shows 5, and a category missing from the map shows 0.
        val category = items[i]
        // The "all" entry shows the total of every category.
        val count = if (category == allCategoryName) categoryCounts.values.sum() else categoryCounts[category] ?: 0
        // A null selectedCategory matches no entry, so every card then shows as unselected.
        val selected = category == selectedCategory
        val containerColor = if (selected) selectedCardColor else cardColor
        // Keyed on the callback and the category, so the same click lambda is kept across
        // recompositions until either one changes.
        val onClick = remember(onCategorySelected, category) { { onCategorySelected(category) } }

        Card(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = containerColor),
            elevation = CardDefaults.cardElevation(defaultElevation = if (selected) 6.dp else 2.dp),
            border = CardDefaults.outlinedCardBorder(enabled = true).copy(brush = SolidColor(outline)),
            ) {
            CategoryItemContent(
                selected = selected,
                onCategorySelected = onCategorySelected,
                category = category,
                count = count,
                onSurfaceVariant = onSurfaceVariant
            )
        }
    }
}
