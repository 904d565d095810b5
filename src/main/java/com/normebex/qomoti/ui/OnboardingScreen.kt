/*
 * First-launch pages: welcome, favorites, updates and widget. Skip and, on the last page, start
 * call onFinish; next moves to the next page.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.normebex.qomoti.R

/**
 * Each pair is a title and a description string id; list order is page order and the page counter
 * indexes into it, so adding a pair adds a page and moves the last page along with lastIndex.
 */
private val onboardingPages = listOf(
    R.string.welcome_title to R.string.welcome_desc,
    R.string.favorites_title to R.string.favorites_desc,
    R.string.updates_title to R.string.updates_desc,
    R.string.widget_title to R.string.widget_desc
)

@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // rememberSaveable keeps the current page across configuration changes and activity
    // recreation; plain remember would restart at the welcome page.
    var page by rememberSaveable { mutableIntStateOf(0) }
    // page stays within 0..lastIndex because only the main button increments it, and that button
    // never runs page++ on the last page.
    val (title, description) = onboardingPages[page]
    // With four pages lastIndex is 3: pages 0 to 2 show next, and page 3 switches the button to
    // start.
    val isLastPage = page == onboardingPages.lastIndex

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the text column all height the button row leaves over, pinning the
        // buttons to the bottom while the text stays centered above them.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(title), style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
            Spacer(Modifier.height(16.dp))
            Text(stringResource(description), style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onFinish) { Text(stringResource(R.string.skip)) }
            // isLastPage is the value from the composition that drew this button; incrementing the
            // state recomposes with the next pair and a recomputed isLastPage.
            Button(onClick = { if (isLastPage) onFinish() else page++ }) {
                Text(stringResource(if (isLastPage) R.string.start else R.string.next))
            }
        }
    }
}
