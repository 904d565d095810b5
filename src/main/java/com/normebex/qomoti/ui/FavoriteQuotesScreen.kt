/*
 * Shows the saved favorite quotes in a searchable list with multi-select deletion, a clear-all
 * confirmation, a share dialog and, for non-pro users, a banner ad below the content. All screen
 * state lives in remembered MutableState holders, which are handed to the item content built by
 * FavoriteQuotesItem so each card works on the same selection, hint, share and UiState values. A
 * LaunchedEffect collects the favorites flow from FavoritesDataStore into UiState, and the visible
 * list is recomputed from that list and the search query. Deleting selected quotes and toggling
 * one quote set isOperationInProgress while they write, which disables the back button and the
 * search field. The store's flow then delivers the updated list back into UiState.
 */
package com.normebex.qomoti.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.normebex.qomoti.R
import com.normebex.qomoti.data.FavoritesDataStore
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.shareBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Data class to hold the UI state for the FavoriteQuotesScreen
 *
 * @property favoriteQuotes List of favorite quotes
 * @property isLoading Whether data is being loaded
 * @property isOperationInProgress Whether a favorites update is running
 * @property backButtonEnabled Whether the back button can be clicked
 */
data class UiState(
    val favoriteQuotes: List<String> = emptyList(),
    val isLoading: Boolean = true,
    val isOperationInProgress: Boolean = false,
    val backButtonEnabled: Boolean = true
)

/**
 * Screen for viewing and managing favorite quotes
 *
 * @param isProUser Whether the user has a pro subscription (no ads displayed when true)
 * @param onBack Called when the user navigates back from this screen
 * @param allQuotes List of all available quotes with their authors
 * @param onQuoteSelected Called when the user selects a quote
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoriteQuotesScreen(
    isProUser: Boolean,
    onBack: () -> Unit,
    allQuotes: List<Quote>,
    onQuoteSelected: (String) -> Unit
) {
    /**
     * The same context is used for the data store reads and writes and for sharing the postcard
     * bitmap.
     */
    val context = LocalContext.current
    /**
     * Coroutines launched here for writes belong to the composition, so they are cancelled if the
     * screen leaves composition.
     */
    val scope = rememberCoroutineScope()
    /**
     * Plain remember keeps these flags only while the screen stays composed, whereas the search
     * query and search-active flag below use rememberSaveable and also survive activity
     * recreation.
     */
    val showClearAllDialog = remember { mutableStateOf(false) }
    val showShareDialog = remember { mutableStateOf(false) }
    /**
     * Holds the text of the quote to share, set from a card; the share dialog needs both this to
     * be non-null and showShareDialog to be true.
     */
    val selectedQuote = remember { mutableStateOf<String?>(null) }
    // UI State
    val uiState = remember { mutableStateOf(UiState()) }
    // Selection mode state shared by all cards
    val selectionMode = remember { mutableStateOf(false) }
    /**
     * Selection is keyed by quote text, so two favorites with identical text would count as one
     * selected entry.
     */
    val selectedQuotes = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Search query
    val searchQuery = rememberSaveable { mutableStateOf("") }
    // Snackbar state
    val showSnackbar = remember { mutableStateOf(false) }
    // Search active state
    val isSearchActive = rememberSaveable { mutableStateOf(false) }

    // Latest onBack callback
    val currentOnBack = rememberUpdatedState(onBack)
    // Load favorites when the screen is first displayed
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so collection starts once per entry into composition and is
        // not restarted on recomposition.
        try {
            // collectLatest keeps collecting while the screen is composed, so every later change
            // to the store replaces the list. The first emission is what ends the loading state.
            // An exception stops collection and ends the loading state.
            FavoritesDataStore.getFavorites(context).collectLatest { quotes ->
                uiState.value = uiState.value.copy(
                    favoriteQuotes = quotes.toList(),
                    isLoading = false
                )
            }
        } catch (_: Exception) {
            // On failure the list keeps whatever it held (empty on a first load), and clearing
            // isLoading swaps the spinner for the empty-state message.
            uiState.value = uiState.value.copy(isLoading = false)
        }
    }
    // Filter quotes based on search query
    val filteredQuotes = remember(uiState.value.favoriteQuotes, searchQuery.value) {
        // A blank query such as "   " shows every favorite; otherwise the match is a
        // case-insensitive substring test with no trimming, so "LOVE" matches "Love wins" but "
        // love" needs the leading space.
        if (searchQuery.value.isBlank()) {
            uiState.value.favoriteQuotes
        } else {
            uiState.value.favoriteQuotes.filter {
                it.contains(searchQuery.value, ignoreCase = true)
            }
        }
    }
    // Full-screen layout for the favorite quotes screen
    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // Main content
        Scaffold(
            modifier = Modifier.weight(1f),
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            // Title block stacks the screen name, the count and, in selection
                            // mode, the number of selected quotes.
                            Text(
                                text = stringResource(R.string.favorite_screen_title),
                                style = MaterialTheme.typography.titleLarge
                            )
                            // The count comes from filteredQuotes, so with 10 favorites and a
                            // query matching 3 it reads 3, not 10.
                            Text(
                                text = stringResource(R.string.favorite_saved_count, filteredQuotes.size),
                                style = MaterialTheme.typography.labelMedium.copy(fontSize = 16.sp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            // Show selection count only in deletion mode
                            if (selectionMode.value) {
                                // The selection is not cleared by searching, so this count can
                                // include selected quotes the current filter hides.
                                Text(
                                    text = stringResource(R.string.favorite_selected_count, selectedQuotes.value.size),
                                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 16.sp),
                                    color = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    },
                    navigationIcon = {
                        IconButton(
                            onClick = {
                                // Leave selection mode instead of navigating back
                                if (selectionMode.value) {
                                    // Exiting selection mode also empties the selection so the
                                    // next selection starts from nothing.
                                    selectionMode.value = false
                                    selectedQuotes.value = emptySet()
                                } else {
                                    // Disable the back button before navigating back
                                    uiState.value = uiState.value.copy(backButtonEnabled = false)
                                    // Reading through rememberUpdatedState calls the newest onBack
                                    // passed by the caller, even if it changed after this lambda
                                    // was created; backButtonEnabled is never set back to true on
                                    // this screen, so a second tap cannot call it again.
                                    currentOnBack.value()
                                }
                            },
                            // Disabled while an operation runs or after navigating back
                            enabled = uiState.value.backButtonEnabled && !uiState.value.isOperationInProgress
                        ) {
                            // The arrow serves both to leave selection mode and to navigate back,
                            // depending on selectionMode.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = stringResource(R.string.back)
                            )
                        }
                    },
                    actions = {
                        if (selectionMode.value && selectedQuotes.value.isNotEmpty()) {
                            // Delete button - only shown when selection mode is active
                            IconButton(
                                onClick = {
                                    deleteSelectedFavorites(
                                        scope,
                                        uiState,
                                        selectedQuotes,
                                        context,
                                        selectionMode
                                    )
                                }
                            ) {
                                // This action replaces search and clear-all only while at least
                                // one quote is selected; an empty selection in selection mode
                                // shows the normal actions.
                                Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete_favorites_text))
                            }
                        } else {
                            // Search and Clear all buttons - only shown when not in selection mode
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Closing search clears the query so the full list returns;
                                // opening it keeps the empty query until the user types.
                                IconButton(
                                    onClick = { 
                                        isSearchActive.value = !isSearchActive.value
                                        if (!isSearchActive.value) {
                                            searchQuery.value = ""
                                        }
                                    }
                                ) {
                                    // The icon and its description follow isSearchActive, showing
                                    // close while the search bar is open.
                                    Icon(
                                        if (isSearchActive.value) Icons.Filled.Close else Icons.Filled.Search,
                                        contentDescription = if (isSearchActive.value) stringResource(R.string.close_search) else stringResource(R.string.open_search)
                                    )
                                }
                                // Enabled from the unfiltered list, so clear-all stays available
                                // even when the current search matches nothing.
                                IconButton(
                                    onClick = { showClearAllDialog.value = true },
                                    enabled = uiState.value.favoriteQuotes.isNotEmpty()
                                ) {
                                    Icon(Icons.Filled.DeleteSweep, contentDescription = stringResource(R.string.clear_all_favorites_title))
                                }
                            }
                        }
                    }

                )
            },
            content = { paddingValues ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                ) {
                    // Search bar that appears directly under the top bar
                    if (isSearchActive.value) {
                        // Search bar is placed inside the Scaffold content, under the top bar and
                        // above the list.
                        val shape = RoundedCornerShape(16.dp)
                        // The field is disabled while a favorites write runs, so the query cannot
                        // change mid-operation.
                        OutlinedTextField(
                            value = searchQuery.value,
                            onValueChange = { searchQuery.value = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp, vertical = 8.dp),
                            enabled = !uiState.value.isOperationInProgress,
                            placeholder = { Text(stringResource(R.string.search_quotes_placeholder)) },
                            leadingIcon = {
                                Icon(
                                    Icons.Filled.Search,
                                    contentDescription = stringResource(R.string.search_icon_description)
                                )
                            },
                            trailingIcon = {
                                if (searchQuery.value.isNotBlank()) {
                                    // The clear button appears only for a non-blank query, so a
                                    // whitespace-only query has no clear button and must be edited
                                    // by hand.
                                    IconButton(
                                        onClick = {
                                            searchQuery.value = ""
                                        }
                                    ) {
                                    Icon(Icons.Filled.Clear, contentDescription = stringResource(R.string.clear))
                                    }
                                }
                            },
                            singleLine = true,
                            shape = shape
                        )
                    }

                    // Main content area
                    if (uiState.value.isLoading) {
                        // Show loading indicator while data is being loaded
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // Shown until the first emission from the favorites flow or until the
                            // load fails.
                            CircularProgressIndicator()
                        }
                    } else if (filteredQuotes.isEmpty()) {
                        // Show filtered empty state message
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The same message covers both no favorites at all and a search with
                            // no matches.
                            Text(
                                text = stringResource(R.string.no_favorites_text),
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // Show quotes in a scrollable list
                        LazyColumn(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // FavoriteQuotesItem returns a function that is invoked with the
                            // LazyItemScope and the index; it gets the whole filtered list, so the
                            // index refers to filteredQuotes, not to the full favorites list.
                            itemsIndexed(filteredQuotes) { index, quote ->
                                FavoriteQuotesItem(
                                    items = filteredQuotes,
                                    allQuotes = allQuotes,
                                    selectedQuotesState = selectedQuotes,
                                    onQuoteSelected = onQuoteSelected,
                                    selectionModeState = selectionMode,
                                    showHintState = showSnackbar,
                                    coroutineScope = scope,
                                    context = context,
                                    selectedQuoteForShareState = selectedQuote,
                                    showShareDialogState = showShareDialog,
                                    uiState = uiState
                                )(this, index)
                            }
                        }
                    }
                }

                // Snackbar with the hold-to-select hint that a long press raises
                if (showSnackbar.value) {
                    // Keyed on Unit, the timer starts when the snackbar enters composition and is
                    // cancelled if it is dismissed earlier; each later showing starts a fresh 3000
                    // ms timer.
                    LaunchedEffect(Unit) {
                        kotlinx.coroutines.delay(3000)
                        showSnackbar.value = false
                    }
                    // The snackbar body is the HintHoldToSelect composable passed as its content.
                    Snackbar(
                        modifier = Modifier.padding(16.dp),
                        action = {
                            TextButton(onClick = { showSnackbar.value = false }) {
                                Text(stringResource(R.string.dismiss))
                            }
                        },
                        content = HintHoldToSelect
                    )
                }
            }
        )

        // Banner Ad at the bottom
        if (!isProUser) {
            // The ad sits below the Scaffold in the outer Column; because the Scaffold takes
            // weight(1f), the ad keeps its own height and the screen content fills the rest.
            AdManager.ShowBannerAd(
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    // Share dialog
    if (showShareDialog.value && selectedQuote.value != null) {
        // The null check in the enclosing condition guarantees a value for this composition.
        val quote = selectedQuote.value!!
        // The author is the first entry in allQuotes whose text equals the quote exactly; a quote
        // missing from allQuotes gives a null author.
        val author = allQuotes.find { it.text == quote }?.author
        // Both dismissing and sharing reset the flag and the selected quote, so the dialog closes
        // either way and the next share starts clean.
        ShareDialog(
            quote = quote,
            author = author,
            onDismiss = { 
                showShareDialog.value = false
                selectedQuote.value = null
            },
            onShareAsPostcard = { bitmap ->
                shareBitmap(context, bitmap)
                showShareDialog.value = false
                selectedQuote.value = null
            }
        )
    }

    // Confirmation dialog for clearing all favorites
    if (showClearAllDialog.value) {
        // Only the confirm button starts the removal; dismissing or cancelling just closes the
        // dialog.
        AlertDialog(
            onDismissRequest = { showClearAllDialog.value = false },
            title = { Text(stringResource(R.string.clear_all_favorites_title)) },
            text = { Text(stringResource(R.string.clear_all_favorites_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showClearAllDialog.value = false
                    scope.launch {
                        // The dialog is closed before this runs, and the selection and
                        // selection-mode holders are passed in along with UiState.
                        removeAllFavorites(uiState, context, selectedQuotes, selectionMode)
                    }
                }) {
                    Text(stringResource(R.string.clear_all))
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearAllDialog.value = false }) {
                    Text(stringResource(R.string.cancel_word))
                }
            }
        )
    }
}

/**
 * Helper function to delete selected favorites with proper UI state management
 */
private fun deleteSelectedFavorites(
    scope: CoroutineScope,
    uiState: MutableState<UiState>,
    selectedQuotes: MutableState<Set<String>>,
    context: Context,
    selectionMode: MutableState<Boolean>
) {
    // Returns without doing anything while another favorites write is flagged as running.
    if (uiState.value.isOperationInProgress) return
    
    scope.launch {
        // Setting the flag first disables the back button and the search field for the whole
        // deletion.
        uiState.value = uiState.value.copy(isOperationInProgress = true)
        // Each selected quote is removed by toggling it, which relies on every selected quote
        // currently being a favorite; selecting 3 quotes makes 3 sequential toggle calls.
        selectedQuotes.value.forEach { quote -> FavoritesDataStore.toggleFavorite(context, quote) }
        // Selection is cleared and selection mode exited only after all toggles have returned.
        selectedQuotes.value = emptySet()
        selectionMode.value = false
        // Clearing the flag re-enables the back button and search; the list itself updates through
        // the favorites flow collected by the screen.
        uiState.value = uiState.value.copy(isOperationInProgress = false)
    }
}

/**
 * Helper function to toggle a favorite with proper UI state management
 */
fun toggleFavorite(
    scope: CoroutineScope,
    uiState: MutableState<UiState>,
    context: Context,
    quote: String
) {
    // Same guard as the deletion helper: a toggle requested while another write is flagged is
    // dropped.
    if (uiState.value.isOperationInProgress) return

    // The flag brackets the single store call so the screen's controls stay disabled until the
    // toggle returns.
    scope.launch {
        uiState.value = uiState.value.copy(isOperationInProgress = true)
        FavoritesDataStore.toggleFavorite(context, quote)
        uiState.value = uiState.value.copy(isOperationInProgress = false)
    }
}
