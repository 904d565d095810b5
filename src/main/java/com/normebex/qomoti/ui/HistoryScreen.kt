/*
 * Lists the quotes the user was shown, newest first, from HistoryDataStore, with a search field
 * that filters them ignoring case, a delete button on each card and a clear-history action.
 * Tapping a quote hands its text to onSelectQuote.
 */
package com.normebex.qomoti.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.normebex.qomoti.R
import com.normebex.qomoti.data.HistoryDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    isProUser: Boolean,
    onNavigateBack: () -> Unit,
    onSelectQuote: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The flow is remembered so recomposition does not call getHistory again and restart
    // collection. Until the first emission the list is empty, so the empty message can flash
    // briefly.
    val historyState = remember { HistoryDataStore.getHistory(context) }.collectAsState(initial = emptyList())
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // A blank query shows the whole history, so "  " filters nothing. A query such as "love" keeps
    // every entry that contains it in any case, in the stored newest-first order.
    val filteredQuotes = remember(historyState.value, searchQuery) {
        if (searchQuery.isBlank()) historyState.value
        else historyState.value.filter { it.contains(searchQuery, ignoreCase = true) }
    }

    // The Scaffold takes weight(1f), so the banner below keeps its own height at the bottom of the
    // screen.
    Column(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.weight(1f),
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            HistoryScreenComposables.historyTitleText()
                            // The count is the number of filtered entries, so it drops while a
                            // search is active.
                            Text(
                                stringResource(R.string.history_count, filteredQuotes.size),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onNavigateBack, content = HistoryScreenComposables.backIcon)
                    },
                    actions = {
                        IconButton(
                            onClick = { scope.launch { HistoryDataStore.clearHistory(context) } },
                            enabled = historyState.value.isNotEmpty(),
                            content = HistoryScreenComposables.clearHistoryIcon
                        )
                    }
                )
            }
        ) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    placeholder = HistoryScreenComposables.searchPlaceholderText,
                    leadingIcon = HistoryScreenComposables.searchIcon,
                    trailingIcon = {
                        if (searchQuery.isNotBlank()) {
                            // The clear-search button appears only for a non-blank query and
                            // resets it to empty.
                            IconButton(onClick = { searchQuery = "" }, content = HistoryScreenComposables.clearSearchIcon)
                        }
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp)
                )
                // The same message covers both an empty history and a search with no matches.
                if (filteredQuotes.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(stringResource(R.string.history_empty), style = MaterialTheme.typography.bodyLarge)
                    }
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Items are addressed by index into filteredQuotes. QuoteItem gets the
                        // list, the callbacks, the scope, the state and the context, and Content
                        // is called for each position.
                        items(filteredQuotes.size) { index ->
                            QuoteItem(filteredQuotes, onSelectQuote, scope, historyState, context).Content(index)
                        }
                    }
                }
            }
        }
        // Non-Pro users get the banner outside the Scaffold, beneath the list and the top bar.
        if (!isProUser) {
            AdManager.ShowBannerAd(Modifier.fillMaxWidth())
        }
    }
}

/**
 * The body of a history card: the quote text and a button that removes it from history.
 */
@Composable
fun QuoteCardContent(
    scope: CoroutineScope,
    historyState: State<List<String>>,
    quote: String,
    context: Context
) {
    // The Row has no end padding, so the delete IconButton sits flush with the card's right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets long quotes wrap while the delete button keeps its place.
        Text(quote, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        // Removal goes through the store by text, and the card disappears when the history flow
        // emits the changed list.
        IconButton(
            onClick = { scope.launch { HistoryDataStore.removeFromHistory(context, quote) } },
            content = HistoryScreenComposables.deleteQuoteIcon
        )
    }
}
