/*
 * Shows a horizontal pager of quote cards, filtered by category and by search text, with buttons
 * for the next page, background choice, sharing and favoriting, plus a random footer line.
 * `allQuotes` is narrowed into `filteredQuotes`, and both the internal page index and the pager
 * state are rebuilt whenever that list or the query changes. Side effects keep the page requested
 * by the caller, the pager's page and the internal index in step, and record the shown quote in
 * history. The background comes from `SettingsDataStore` flows seeded with the parameters, and
 * favorites come from `FavoritesDataStore`. Dialogs are toggled by saveable flags, and a chosen
 * background goes both to the caller and to the store.
 */
package com.normebex.qomoti.ui

import android.graphics.Bitmap
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.normebex.qomoti.R
import com.normebex.qomoti.data.FavoritesDataStore
import com.normebex.qomoti.data.HistoryDataStore
import com.normebex.qomoti.data.SettingsDataStore
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.shareBitmap
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlin.random.Random

/**
 * `allCategory` is the value of `selectedCategory` that turns the category filter off. A null
 * `currentPageState` lets the composable pick its own start page. `selectedBackgroundIndex` and
 * `customUri` only seed the stored background until the store emits.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun QuoteContent(
    modifier: Modifier = Modifier,
    selectedCategory: String,
    allCategory: String,
    allQuotes: List<Quote>,
    currentPageState: Int?,
    onPageChange: (Int) -> Unit,
    onQuoteSwiped: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    searchMode: Boolean,
    onCategorySelected: (String) -> Unit,
    fontName: String,
    fontSizeScale: Float,
    selectedBackgroundIndex: Int,
    customUri: String?,
    onBackgroundSelected: (Int, String?) -> Unit,
    showAuthorOnCard: Boolean = false
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // SettingsDataStore for background
    val settingsDataStore = remember { SettingsDataStore(context) }
    // The `initial` values are read only on first composition. Once the settings flows emit, the
    // stored values win, and later changes to the two parameters have no effect here.
    val selectedBgIndex by settingsDataStore.selectedBgIndex.collectAsState(initial = selectedBackgroundIndex)
    val selectedBgUri by settingsDataStore.selectedBgUri.collectAsState(initial = customUri)

    // rememberSaveable keeps dialog visibility across configuration changes and process
    // recreation.
    var showBackgroundPicker by rememberSaveable { mutableStateOf(false) }
    var showCategoryFilter by rememberSaveable { mutableStateOf(false) }
    var showShareDialog by rememberSaveable { mutableStateOf(false) }

    // Filter quotes based on `selectedCategory` & `searchQuery` & `allCategory`
    val filteredQuotes = remember(allQuotes, selectedCategory, searchQuery, allCategory) {
        // The category filter passes every quote when the selection equals `allCategory`. The text
        // filter is a case-insensitive substring match that is skipped for a blank query. Example:
        // category "Life" and query "love" keep only Life quotes whose text contains "love",
        // "Love" or "LOVE". A query of spaces keeps all of them.
        allQuotes
            .filter { quote ->
                selectedCategory == allCategory || quote.category == selectedCategory
            }
            .filter { quote ->
                if (searchQuery.isBlank()) true else quote.text.contains(searchQuery, ignoreCase = true)
            }
    }

    // Keep track of the "current page index"; a random start page only when not searching
    val internalCurrentPage = rememberSaveable(filteredQuotes, searchQuery) {
        // A non-null `currentPageState` is used as given. Otherwise the start page is 0 while
        // searching or when the list is empty, and a random index in [0, size) otherwise, e.g.
        // 0..4 for five quotes. The empty check must come first because `Random.nextInt(0)`
        // throws. The keys reset this value whenever the filtered list or the query changes.
        mutableIntStateOf(
            currentPageState ?: if (searchQuery.isNotBlank() || filteredQuotes.isEmpty()) {
                0
            } else {
                Random.nextInt(filteredQuotes.size)
            }
        )
    }
    // The pager state restarts on the same keys, so it starts on internalCurrentPage whenever that
    // is reset. initialPage is only read when the pager state is created. Later changes to
    // internalCurrentPage do not move the pager, which is why the effect below scrolls it
    // explicitly.
    val pagerState = key(filteredQuotes, searchQuery) { rememberPagerState(initialPage = internalCurrentPage.intValue) }

    // Sync pagerState if currentPageState changes externally
    LaunchedEffect(currentPageState) {
        // The effect is keyed only on `currentPageState`, so it runs when the caller asks for a
        // page. It scrolls only when that page differs and is below the list size. Setting the
        // internal index afterwards makes the swipe effect below see no difference, so this move
        // is not reported back through `onPageChange` or `onQuoteSwiped`.
        if (currentPageState != null && currentPageState != pagerState.currentPage) {
            if (currentPageState < filteredQuotes.size) {
                pagerState.scrollToPage(currentPageState)
                internalCurrentPage.intValue = currentPageState
            }
        }
    }

    // Update history when page changes (swipe)
    LaunchedEffect(pagerState.currentPage) {
        // The start page and externally synced pages already match the internal index and are
        // skipped. Any other page change updates the index, reports the page to the caller, stores
        // the quote text in history when it is non-blank, and signals a swipe.
        if (pagerState.currentPage != internalCurrentPage.intValue) {
            internalCurrentPage.intValue = pagerState.currentPage
            onPageChange(pagerState.currentPage)
            val pageQuote = filteredQuotes.getOrNull(pagerState.currentPage)
            // `takeIf` on the nullable text yields null for a missing or blank quote, so nothing
            // is written to history.
            val currentQuote = pageQuote?.text.takeIf { !it.isNullOrBlank() }
            currentQuote?.let { HistoryDataStore.addToHistory(context, it) }
            onQuoteSwiped()
        }
    }

    // Favorites logic
    val favorites = remember { mutableStateOf<Set<String>>(emptySet()) }
    // The Unit key starts collection once for as long as this composable stays composed. Favorites
    // are a set of quote texts, so two quotes with identical text share one favorite state.
    LaunchedEffect(Unit) {
        FavoritesDataStore.getFavorites(context).collectLatest {
            favorites.value = it
        }
    }

    // Starting at -1 means the first page shown, including a random start page, is recorded. The
    // marker advances only after a non-blank quote is stored. Because it is remembered but not
    // saved, it returns to -1 after a configuration change, and the current page is recorded
    // again.
    val lastHistoryPage = remember { mutableIntStateOf(-1) }
    LaunchedEffect(pagerState.currentPage) {
        if (pagerState.currentPage != lastHistoryPage.intValue) {
            val pageQuote = filteredQuotes.getOrNull(pagerState.currentPage)
            val quote = pageQuote?.text.takeIf { !it.isNullOrBlank() }
            quote?.let {
                HistoryDataStore.addToHistory(context, it)
                lastHistoryPage.intValue = pagerState.currentPage
            }
        }
    }
    // Currently shown quote
    val currentQuote = filteredQuotes.getOrNull(pagerState.currentPage)
    // `getOrNull` covers the empty list; the share dialog and favorite button then get empty text
    // and a null author.
    val quote = currentQuote?.text ?: ""
    val author = currentQuote?.author
    val isFavorite = favorites.value.contains(quote)
    val shareText = stringResource(id = R.string.button_share)

    Column(
        modifier = modifier
            .padding(0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // Optional "Search Bar" (only if searchMode == true)
        if (searchMode) {
            // The field shows the caller's `searchQuery` and forwards edits unchanged, so the text
            // changes only when the parent passes the new value back. Each change refilters and
            // rebuilds the page state.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                shape = RoundedCornerShape(20.dp),
                placeholder = { Text(stringResource(R.string.search_hint)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchQuery.isNotBlank()) {
                        // The clear button appears only for a non-blank query. Clearing the query
                        // changes the keys, so the start page is random again unless
                        // `currentPageState` is set.
                        IconButton(onClick = { onSearchQueryChange("") }) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    }
                },
                singleLine = true
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // If no quotes found after filtering, show fallback text
        if (filteredQuotes.isEmpty()) {
            // `weight(1f)` lets the empty message take the pager's space. The buttons, favorite
            // icon and footer exist only in the non-empty branch.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.no_quotes_found),
                    color = Color.Gray,
                    fontSize = 18.sp
                )
            }
        } else {
            HorizontalPager(
                count = filteredQuotes.size,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = pagerState
            ) { page ->
                val pageQuote: Quote = filteredQuotes[page]
                val quote = pageQuote.text
                val author = pageQuote.author

                // Index -1 with a non-null URI loads the custom image through Coil. Any other case
                // looks up a drawable by name with a one-based suffix, e.g. index 0 → "bg_1".
                // `getIdentifier` returns 0 when there is no such drawable, and `default_bg` is
                // used then.
                val painter = if (selectedBgIndex == -1 && selectedBgUri != null) {
                    rememberAsyncImagePainter(selectedBgUri)
                } else {
                    val bgResId = context.resources.getIdentifier(
                        "bg_${selectedBgIndex + 1}", "drawable", context.packageName
                    ).takeIf { it != 0 } ?: R.drawable.default_bg
                    painterResource(bgResId)
                }

                Card(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    shape = RoundedCornerShape(20.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // Children of the Box draw in order: the image, then a 30% black layer that
                    // keeps the white text readable, then the centered quote, then the optional
                    // author on top.
                    Box {
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.3f))
                        )
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // Size and line height scale together, keeping the 22:28 ratio; a
                            // scale of 1.5 gives 33sp text on a 42sp line.
                            Text(
                                text = quote,
                                color = Color.White,
                                fontSize = 22.sp * fontSizeScale,
                                fontStyle = FontStyle.Italic,
                                textAlign = TextAlign.Center,
                                fontFamily = getFontFamilyByName(fontName),
                                lineHeight = 28.sp * fontSizeScale
                            )
                        }
                        // Author display (bottom-left of card)
                        if (showAuthorOnCard && !author.isNullOrBlank()) {
                            // `isNullOrBlank` smart-casts `author` to non-null here. The author is
                            // shown only when the flag is on and there is visible text.
                            Text(
                                text = author,
                                color = Color.White.copy(alpha = 0.85f),
                                fontSize = 14.sp * fontSizeScale,
                                modifier = Modifier
                                    .align(Alignment.BottomStart)
                                    .padding(start = 16.dp, bottom = 14.dp)
                            )
                        }
                    }
                }
            }

            // Space between card and buttons
            Spacer(modifier = Modifier.height(2.dp))

            // Next button & "Share" text
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Recomputed on each recomposition from the pager's current page; it both disables
                // the button and guards the click.
                val isLastPage = pagerState.currentPage == filteredQuotes.size - 1

                // ">" button
                OutlinedButton(
                    onClick = {
                        if (!isLastPage) {
                            // `animateScrollToPage` suspends, so it runs in the remembered scope.
                            // The page it reaches goes through the effects above like a swipe, so
                            // it is reported and recorded in history.
                            coroutineScope.launch {
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !isLastPage
                ) {
                    Text(">")
                }

                IconButton(
                    onClick = { showBackgroundPicker = true },
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                ) {
                    Icon(Icons.Filled.Edit, contentDescription = null)
                }

                // "Share" text button
                OutlinedButton(
                    onClick = {
                        showShareDialog = true
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = shareText,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }

            // Share dialog
            if (showShareDialog) {
                // Uses the outer `quote` and `author` of the pager's current page, not the
                // per-page values from the pager lambda. The rendered bitmap goes to `shareBitmap`
                // with the current context.
                ShareDialog(
                    quote = quote,
                    author = author,
                    onDismiss = { showShareDialog = false },
                    onShareAsPostcard = { bitmap: Bitmap ->
                        shareBitmap(context, bitmap)
                    }
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Favorite button
            val favoriteTint = if (isFavorite) MaterialTheme.colorScheme.tertiary else Color.Gray
            // Fades the tint between the theme's tertiary color and gray when the favorite state
            // flips.
            val tint by animateColorAsState(favoriteTint)

            IconButton(
                onClick = {
                    coroutineScope.launch {
                        // Toggles by quote text. The icon changes only when the favorites flow
                        // emits the new set and `favorites` is updated by the collector above.
                        FavoritesDataStore.toggleFavorite(context, quote)
                    }
                },
                modifier = Modifier
                    .size(48.dp)
                    .border(
                        1.dp,
                        SolidColor(MaterialTheme.colorScheme.outline),
                        RoundedCornerShape(24.dp)
                    )
                    .padding(8.dp)
            ) {
                Icon(
                    imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = null,
                    tint = tint
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Footer motivation text
            val footers = stringArrayResource(id = R.array.footer_motivation)
            // rememberSaveable keeps one random footer across recompositions and configuration
            // changes. `nextInt` throws on an empty array, so `footer_motivation` needs at least
            // one entry.
            val footerIndex = rememberSaveable { Random.nextInt(footers.size) }
            val footerText = footers[footerIndex]
            Text(
                text = footerText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // Background picker dialog triggered from here
    if (showBackgroundPicker) {
        // The dialog sits outside the Column, so it can open even when no quotes match. A
        // selection goes to the caller at once, is saved in a coroutine, and the dialog closes
        // without waiting for the save. The settings flows then emit the saved value and restyle
        // the cards.
        BackgroundPickerDialog(
            onDismiss = { showBackgroundPicker = false },
            onSelected = { index, uri ->
                onBackgroundSelected(index, uri)
                // Persist background selection
                coroutineScope.launch {
                    settingsDataStore.saveSelectedBg(index, uri)
                }
                showBackgroundPicker = false
            }
        )
    }

    if (showCategoryFilter) {
        // `allCategory` comes first, followed by each distinct category from `allQuotes` in sorted
        // order. The counts are taken over all quotes, not over the filtered list.
        val categories = listOf(allCategory) +
                allQuotes.map { it.category }
                    .distinct()
                    .sorted()
        val categoryCounts = allQuotes.groupingBy { it.category }.eachCount()
        CategoryFilterDialogContent(
            categories = categories,
            selectedCategory = selectedCategory,
            categoryCounts = categoryCounts,
            allCategoryText = allCategory,
            onCategorySelected = {
                onCategorySelected(it)
                showCategoryFilter = false
            },
            onDismiss = { showCategoryFilter = false }
        )
    }
}

/**
 * Matching is exact and case-sensitive: only "Monospace", "Serif" and "Sans" map to a system
 * family. Any other name, for example "sans", gives the default family.
 */
private fun getFontFamilyByName(name: String): FontFamily {
    return when (name) {
        "Monospace" -> FontFamily.Monospace
        "Serif" -> FontFamily.Serif
        "Sans" -> FontFamily.SansSerif
        else -> FontFamily.Default
    }
}
