/*
 * Builds the main quote screen: it loads quotes from the supplied list or from a raw resource,
 * drops duplicate texts, and derives the display list and the ordered category list that feed
 * QuoteContent and the filter dialogs. The selected category, page, search text and dialog flags
 * are held here in saveable state. LaunchedEffects turn a category change or an incoming
 * quoteToScroll into a new page. Font name and size are mirrored both ways between
 * SettingsDataStore and local state, with inequality checks so a write does not echo back. A
 * navigation drawer routes to the caller's callbacks and to local dialogs, and non-pro users get a
 * banner ad below the scaffold.
 */
package com.normebex.qomoti.ui

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.FormatPaint
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.normebex.qomoti.R
import com.normebex.qomoti.data.SettingsDataStore
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.getDeviceLanguage
import com.normebex.qomoti.util.loadQuotesFromRaw
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * When providedQuotes is not null, it is used instead of loading quotesRawResId. showAuthorOnCard
 * turns off the merging of small categories, keeps "other" out of the category list and picks the
 * author filter dialog. The all-authors drawer item appears only when onAllAuthorsClick is given.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun MainScreen(
    billingManager: BillingManager,
    isProUser: Boolean,
    onFavoritesClick: () -> Unit,
    onHistoryClick: () -> Unit,
    quoteToScroll: String?,
    onQuoteHandled: () -> Unit,
    onOpenSettings: () -> Unit = {},
    quotesRawResId: Int,
    showAuthorOnCard: Boolean = false,
    onChangeModeClick: () -> Unit,
    onAllAuthorsClick: (() -> Unit)? = null,
    providedQuotes: List<Quote>? = null,
) {
    val context = LocalContext.current
    // Remembered so one store instance serves all recompositions; it is both read through flows
    // and written to by the font effects below.
    val store = remember { SettingsDataStore(context) }
    val scope = rememberCoroutineScope()
    // The cast requires the hosting context to be an Activity; the ad counter and the purchase
    // flow both need it.
    val activity = context as Activity
    var showPurchaseDialog by rememberSaveable { mutableStateOf(false) }
    var showProDialog by rememberSaveable { mutableStateOf(false) }
    val allText = stringResource(R.string.category_all)
    val otherText = stringResource(R.string.category_other)
    // Recomputed only when the resource id or the provided list changes. distinctBy keeps the
    // first quote for each trimmed text, so two quotes that differ only in surrounding whitespace
    // count once.
    val quotes = remember(quotesRawResId, providedQuotes) {
        (providedQuotes ?: loadQuotesFromRaw(context, quotesRawResId)).distinctBy { it.text.trim() }
    }
    // Counts are taken on the original categories, before any merging, so the threshold below sees
    // the true size of each category.
    val categoryCounts = remember(quotes) { quotes.groupingBy { it.category }.eachCount() }
    // Blank or rarely used categories are merged into the "other" category
    val quotesDisplay = remember(quotes, categoryCounts, otherText, showAuthorOnCard) {
        // In author mode every quote keeps its category, however small or blank.
        if (showAuthorOnCard) {
            quotes
        } else {
            // A category needs at least this many quotes to stay separate. For example, with Love
            // at 7, Work at 4 and a blank category at 2, Love stays, while the Work and blank
            // quotes are relabelled "other".
            val minCount = 5
            quotes.map { q ->
                val count = categoryCounts[q.category] ?: 0
                if (q.category.isNotBlank() && count >= minCount) q else q.copy(category = otherText)
            }
        }
    }
    val deviceLanguage = getDeviceLanguage()
    // The collator follows the device language, so category names sort in that language's
    // alphabetical order rather than by raw character codes.
    val collator = remember(deviceLanguage) { Collator.getInstance(Locale(deviceLanguage)) }
    // Builds the list shown in the filter dialog, always starting with the "all" entry. Blank
    // names and any name equal to the "other" label are dropped from the sorted base.
    val categories = remember(quotesDisplay, otherText, allText, showAuthorOnCard) {
        val base = quotesDisplay.map { it.category }.toSet()
            .filter { it.isNotBlank() && it != otherText }
            .sortedWith(collator)
        if (showAuthorOnCard) {
            listOf(allText) + base
        } else {
            // Outside author mode, "other" is always listed second, even when no quote falls into
            // it, followed by the named categories in collator order. In the example above the
            // result is [All, Other, Love].
            listOf(allText, otherText) + (base + otherText).toSet().filter { it != otherText }.sortedWith(collator)
        }
    }
    var selectedCategory by rememberSaveable { mutableStateOf(allText) }
    // Starts as null. Only the category effect, the scroll request and the search callback below
    // assign it.
    var currentPage by rememberSaveable { mutableStateOf<Int?>(null) }
    // Starts equal to selectedCategory and is saved with it, so the category effect's first run,
    // including after recreation, does not reset the page.
    var previousCategory by rememberSaveable { mutableStateOf(selectedCategory) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var isSearchMode by rememberSaveable { mutableStateOf(false) }
    var showFilterDialog by rememberSaveable { mutableStateOf(false) }
    // Until the flows emit, these report "Sans" and 1.0, and the local copies below start from
    // those defaults.
    val fontNameFromStore by store.fontName.collectAsState(initial = "Sans")
    val fontSizeScaleFromStore by store.fontSizeScale.collectAsState(initial = 1.0f)
    var selectedFont by rememberSaveable { mutableStateOf(fontNameFromStore) }
    var localFontSizeScale by rememberSaveable { mutableFloatStateOf(fontSizeScaleFromStore) }
    var showFontDialog by rememberSaveable { mutableStateOf(false) }
    // These hold what QuoteContent last reported through its callback. Keeping them in saveable
    // state here lets them survive recreation.
    var lastShownPage by rememberSaveable { mutableIntStateOf(0) }
    var lastShownText by rememberSaveable { mutableStateOf<String?>(null) }

    LaunchedEffect(fontNameFromStore) {
        // Copies a stored font name into local state. Because of the equality check, the save
        // effect below then sees no difference and writes nothing.
        if (fontNameFromStore != selectedFont) {
            selectedFont = fontNameFromStore
        }
    }

    LaunchedEffect(fontSizeScaleFromStore) {
        // Same as the font name: copies a stored scale into local state when it differs.
        if (fontSizeScaleFromStore != localFontSizeScale) {
            localFontSizeScale = fontSizeScaleFromStore
        }
    }

    LaunchedEffect(selectedFont) {
        // Persists a local change, such as a pick in the font dialog. When the store flow emits
        // the new value, the effect above finds it equal and stops the loop.
        if (selectedFont != fontNameFromStore) {
            store.saveFontName(selectedFont)
        }
    }

    LaunchedEffect(localFontSizeScale) {
        // Persists a changed size scale, guarded the same way as the font name.
        if (localFontSizeScale != fontSizeScaleFromStore) {
            store.saveFontSizeScale(localFontSizeScale)
        }
    }

    LaunchedEffect(selectedCategory) {
        // Runs only on a real change. Choosing "all" jumps to a random index in [0, size), and any
        // other category starts at page 0. An empty list gives 0.
        if (selectedCategory != previousCategory) {
            currentPage = if (selectedCategory == allText) {
                if (quotesDisplay.isNotEmpty()) Random.nextInt(quotesDisplay.size) else 0
            } else 0
            previousCategory = selectedCategory
        }
    }

    // The match is on exact text within quotesDisplay, so the index is a position in the
    // unfiltered list. That is why the category is forced to "all", and previousCategory with it, so
    // the category effect does not replace the page with a random one. onQuoteHandled runs whether
    // or not the quote was found, so the request is consumed either way.
    LaunchedEffect(quoteToScroll) {
        val target = quoteToScroll
        if (target != null) {
            val idx = quotesDisplay.indexOfFirst { it.text == target }
            if (idx >= 0) {
                selectedCategory = allText
                previousCategory = allText
                currentPage = idx
            }
            onQuoteHandled()
        }
    }

    // A blank query, such as after clearing the field, jumps to a random position across the whole
    // display list. Any non-blank query restarts at page 0.
    fun onSearchQueryChange(newQuery: String) {
        searchQuery = newQuery
        currentPage = if (newQuery.isBlank() && quotesDisplay.isNotEmpty()) Random.nextInt(quotesDisplay.size) else 0
    }

    fun toggleSearchMode() {
        // Leaving search mode clears the query directly, without calling onSearchQueryChange, so
        // the current page is not changed.
        isSearchMode = !isSearchMode
        if (!isSearchMode) {
            searchQuery = ""
        }
    }

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Opening the drawer is a suspending animation, so it runs in the composition's coroutine
    // scope.
    val openDrawer: () -> Unit = { scope.launch { drawerState.open() } }
    // Keeps the default scrim colour but sets its alpha to 0.45.
    val scrimColor = DrawerDefaults.scrimColor.copy(alpha = 0.45f)
    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet(
                modifier = Modifier.fillMaxWidth(0.7f),
                drawerShape = RoundedCornerShape(topEnd = 24.dp, bottomEnd = 24.dp),
                drawerContainerColor = MaterialTheme.colorScheme.surface,
                drawerContentColor = MaterialTheme.colorScheme.onSurface,
                drawerTonalElevation = 8.dp
            ) {
                DrawerHeader()
                // The shape, padding and colours are shared by all drawer items so they look the
                // same.
                val itemShape = RoundedCornerShape(16.dp)
                val itemModifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .clip(itemShape)
                val itemColors = NavigationDrawerItemDefaults.colors(
                    selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    unselectedContainerColor = Color.Transparent,
                    selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    selectedTextColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurface
                )
                // This item is composed only when a callback is given.
                onAllAuthorsClick?.let { onAll ->
                    NavigationDrawerItem(
                        icon = { Icon(Icons.Filled.Groups, contentDescription = null) },
                        label = { Text(stringResource(R.string.drawer_all_authors)) },
                        selected = false,
                        onClick = { scope.launch { drawerState.close() }; onAll() },
                        modifier = itemModifier,
                        shape = itemShape,
                        colors = itemColors
                    )
                }
                NavigationDrawerItem(
                    icon = { Icon(Icons.Filled.Favorite, contentDescription = null) },
                    label = { Text(stringResource(R.string.drawer_favorites)) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; onFavoritesClick() },
                    modifier = itemModifier,
                    shape = itemShape,
                    colors = itemColors
                )
                NavigationDrawerItem(
                    icon = { Icon(Icons.Filled.History, contentDescription = null) },
                    label = { Text(stringResource(R.string.drawer_history)) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; onHistoryClick() },
                    modifier = itemModifier,
                    shape = itemShape,
                    colors = itemColors
                )
                NavigationDrawerItem(
                    icon = { Icon(Icons.Filled.FormatPaint, contentDescription = null) },
                    label = { Text(stringResource(R.string.drawer_design)) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; showFontDialog = true },
                    modifier = itemModifier,
                    shape = itemShape,
                    colors = itemColors
                )
                HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
                NavigationDrawerItem(
                    icon = { Icon(if (isProUser) Icons.Filled.Verified else Icons.Filled.ShoppingCart, contentDescription = null) },
                    label = { Text(if (isProUser) stringResource(R.string.drawer_pro_active) else stringResource(R.string.drawer_buy_pro)) },
                    selected = false,
                    onClick = {
                        scope.launch { drawerState.close() }
                        if (isProUser) showProDialog = true else showPurchaseDialog = true
                    },
                    modifier = itemModifier,
                    shape = itemShape,
                    colors = itemColors
                )
                NavigationDrawerItem(
                    icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
                    label = { Text(stringResource(R.string.drawer_settings)) },
                    selected = false,
                    onClick = { scope.launch { drawerState.close() }; onOpenSettings() },
                    modifier = itemModifier,
                    shape = itemShape,
                    colors = itemColors
                )

                // The weighted spacer fills the sheet's free height, which pushes the change-mode
                // item to the bottom edge.
                Spacer(Modifier.weight(1f))
                NavigationDrawerItem(
                    icon = { Icon(Icons.Filled.SwapHoriz, contentDescription = null) },
                    label = { Text(stringResource(R.string.change_mode)) },
                    selected = false,
                    onClick = {
                        scope.launch { drawerState.close() }
                        onChangeModeClick()
                    },
                    modifier = itemModifier.padding(bottom = 10.dp),
                    shape = itemShape,
                    colors = itemColors
                )
            }
        },
        drawerState = drawerState,
        gesturesEnabled = true,
        scrimColor = scrimColor
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The weight lets the scaffold take all height left over after the banner ad, which is
            // laid out below it only for non-pro users.
            Scaffold(
                modifier = Modifier.weight(1f),
                topBar = {
                    TopAppBar(
                        title = { },
                        navigationIcon = {
                            IconButton(onClick = openDrawer) {
                                Icon(Icons.Filled.Menu, contentDescription = null)
                            }
                        },
                        actions = {
                            IconButton(onClick = { showFilterDialog = true }) {
                                Icon(Icons.Filled.FilterList, contentDescription = null)
                            }
                            IconButton(onClick = { toggleSearchMode() }) {
                                Icon(if (isSearchMode) Icons.Filled.Close else Icons.Filled.Search, contentDescription = null)
                            }
                        }
                    )
                }
            ) { paddingValues ->
                QuoteContent(
                    Modifier.fillMaxSize().padding(paddingValues),
                    selectedCategory,
                    allText,
                    quotesDisplay,
                    currentPage,
                    { currentPage = it },
                    { AdManager.incrementActionCounter(activity) },
                    searchQuery,
                    ::onSearchQueryChange,
                    isSearchMode,
                    { selectedCategory = it },
                    selectedFont,
                    localFontSizeScale,
                    lastShownPage,
                    lastShownText,
                    { page, text ->
                        lastShownPage = page
                        lastShownText = text
                    },
                    showAuthorOnCard
                )

                if (showFilterDialog) {
                    if (showAuthorOnCard) {
                        // Counts come from quotesDisplay, so in category mode the "other" entry
                        // counts every merged quote. They are recomputed on each recomposition
                        // while the dialog is open.
                        AuthorCategoryFilterDialog(
                            categories = categories,
                            selectedCategory = selectedCategory,
                            categoryCounts = quotesDisplay.groupingBy { it.category }.eachCount(),
                            allCategoryName = allText,
                            onCategorySelected = {
                                selectedCategory = it
                                showFilterDialog = false
                            },
                            onDismiss = { showFilterDialog = false }
                        )
                    } else {
                        CategoryFilterDialogContent(
                            categories,
                            selectedCategory,
                            quotesDisplay.groupingBy { it.category }.eachCount(),
                            allText,
                            {
                                // Setting the category starts the category effect, which picks the
                                // new page. Reselecting the current category leaves the effect key
                                // unchanged, so the page stays.
                                selectedCategory = it
                                showFilterDialog = false
                            },
                            { showFilterDialog = false }
                        )
                    }
                }

                if (showFontDialog) {
                    FontSettingsDialog(
                        selectedFont,
                        { selectedFont = it },
                        localFontSizeScale,
                        { localFontSizeScale = it },
                        { showFontDialog = false },
                        {
                            // The reset restores the same defaults the store flows start with. The
                            // save effects then persist them if the stored values differ.
                            selectedFont = "Sans"
                            localFontSizeScale = 1.0f
                        }
                    )
                }

                if (showPurchaseDialog) {
                    AlertDialog(
                        onDismissRequest = { showPurchaseDialog = false },
                        confirmButton = {
                            TextButton(onClick = {
                                showPurchaseDialog = false
                                billingManager.launchPurchaseFlow(activity)
                            }) { Text(stringResource(R.string.buy_pro)) }
                        },
                        dismissButton = {
                            TextButton(onClick = { showPurchaseDialog = false }) { Text(stringResource(R.string.cancel)) }
                        },
                        title = { Text(stringResource(R.string.drawer_buy_pro)) },
                        text = { Text(stringResource(R.string.pro_description)) }
                    )
                }
            }
            // Placed outside the scaffold inside the column, so the banner sits under the whole
            // scaffold area rather than inside its content.
            if (!isProUser) {
                AdManager.ShowBannerAd(Modifier.fillMaxWidth())
            }
        }
    }
    // Composed outside the drawer. It is only reachable from the pro item when isProUser is true.
    if (showProDialog) {
        AlertDialog(
            onDismissRequest = { showProDialog = false },
            confirmButton = {
                TextButton(onClick = { showProDialog = false }) { Text(stringResource(R.string.ok)) }
            },
            title = { Text(stringResource(R.string.drawer_pro_active)) },
            text = { Text(stringResource(R.string.pro_active_message)) }
        )
    }
}

/**
 * Drawer header showing the app icon, clipped to rounded corners, above the bold app name.
 */
@Composable
private fun DrawerHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 24.dp, bottom = 16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painterResource(R.drawable.ic_icon),
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(12.dp))
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.app_name),
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Lets the user pick one entry from categories. Tapping a row reports it, and the single button
 * only dismisses. Each entry except the "all" entry shows its count from categoryCounts.
 */
@Composable
private fun AuthorCategoryFilterDialog(
    categories: List<String>,
    selectedCategory: String,
    categoryCounts: Map<String, Int>,
    allCategoryName: String,
    onCategorySelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Theme colours are read once here, outside the lazy item lambdas, and reused for every row.
    val surface = MaterialTheme.colorScheme.surface
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    val secondaryContainer = MaterialTheme.colorScheme.secondaryContainer
    val outlineVariant = MaterialTheme.colorScheme.outlineVariant
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.select_author)) },
        text = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 460.dp)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(vertical = 6.dp)
                ) {
                    items(categories) { category ->
                        val isSelected = category == selectedCategory
                        // The "all" entry gets no count. A name missing from categoryCounts also
                        // yields null, so that row shows no number.
                        val count = if (category == allCategoryName) null else categoryCounts[category]
                        val itemShape = RoundedCornerShape(12.dp)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .clip(itemShape)
                                .background(if (isSelected) secondaryContainer else surfaceVariant)
                                .border(1.dp, outlineVariant, itemShape)
                                .clickable { onCategorySelected(category) }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(category, modifier = Modifier.weight(1f))
                            if (count != null) {
                                Text(
                                    count.toString(),
                                    color = onSurfaceVariant,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }
                        }
                    }
                }
            }
        },
        containerColor = surface
    )
}
