/*
 * Lets the user choose how to read quotes: by category without author, or by author.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.normebex.qomoti.R

/**
 * Holds no state of its own, and each card's tap calls one of the two callbacks directly, so
 * navigation is left entirely to the caller.
 */
@Composable
fun ModeSelectionScreen(
    onNavigateToMainNoAuthor: () -> Unit,
    onNavigateToAuthors: () -> Unit
) {
    // fillMaxSize with Arrangement.Center centers the title, subtitle and both cards as one group
    // on the screen's height, and the 24dp padding keeps them off the edges.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.mode_select_title), style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.mode_select_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(24.dp))
        // The card without author comes first; each card gets a title id, a description id and its
        // callback, and the tests pick a mode by clicking the title text.
        ModeCard(R.string.mode_select_no_author, R.string.mode_select_no_author_desc, onNavigateToMainNoAuthor)
        Spacer(Modifier.height(16.dp))
        ModeCard(R.string.mode_select_with_author, R.string.mode_select_with_author_desc, onNavigateToAuthors)
    }
}

/**
 * Takes string resource ids rather than strings and resolves them with stringResource during
 * composition, so both lines follow the app's current locale.
 */
@Composable
private fun ModeCard(title: Int, description: Int, onClick: () -> Unit) {
    // Passing onClick to Card makes the whole card the tap target, not just its text.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(stringResource(title), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(description),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
