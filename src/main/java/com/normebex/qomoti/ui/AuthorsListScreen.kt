/*
 * Lists the authors of the given quotes, sorted for the device language, each with its number of
 * quotes. The search field filters authors by name, ignoring case; tapping an author opens their
 * quotes, and back returns to the mode picker.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.normebex.qomoti.R
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.getDeviceLanguage
import java.text.Collator
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthorsListScreen(
    quotes: List<Quote>,
    onNavigateToModeSelect: () -> Unit,
    onNavigateToAuthorQuotes: (String) -> Unit
) {
    val deviceLanguage = getDeviceLanguage()
    // Keyed on quotes and language, so counting and sorting rerun only when either changes. Null
    // and blank authors are dropped before counting. For example, authors ["B", "A", "B", null, "
    // "] give {A=1, B=2}, with keys ordered by a Collator for the device language rather than by
    // raw character codes.
    val authorCounts = remember(quotes, deviceLanguage) {
        quotes.mapNotNull { it.author?.takeIf(String::isNotBlank) }
            .groupingBy { it }.eachCount()
            .toSortedMap(Collator.getInstance(Locale(deviceLanguage)))
    }
    // rememberSaveable keeps the typed query across configuration changes such as rotation.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // Recomputed on each recomposition from the already sorted keys, so the filtered list keeps
    // the collator order. An empty query matches every author because every string contains "".
    val authors = authorCounts.keys.filter { it.contains(searchQuery, ignoreCase = true) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.authors_list_title)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateToModeSelect) {
                        // The back arrow calls onNavigateToModeSelect directly rather than popping
                        // a back stack.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 12.dp)) {
            Text(stringResource(R.string.authors_intro_title), style = MaterialTheme.typography.titleLarge)
            Text(
                stringResource(R.string.authors_intro_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                label = { Text(stringResource(R.string.search_label)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )
            // This branch covers both an empty search result and a quote list with no named
            // authors.
            if (authors.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.no_authors_found), style = MaterialTheme.typography.bodyLarge)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Each item is keyed only by its position in authors, and the whole card is
                    // the click target that passes the author name on.
                    items(authors) { author ->
                        Card(
                            onClick = { onNavigateToAuthorQuotes(author) },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                Text(author, style = MaterialTheme.typography.titleMedium)
                                Text(
                                    stringResource(R.string.authors_count, authorCounts.getValue(author)),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
