/*
 * Builds the app's navigation graph and the shared state its screens pass to each other. Two quote
 * lists are loaded once from raw resources and reused by the authors list, the per-author screen
 * and favorites. A saveable selected-quote value links the screens: favorites or history write it
 * and pop back, and the main screen reads it and clears it through a callback. Each destination
 * change also increments the ad manager's action counter. The route builder is remembered and then
 * run inside NavHost, together with slide-and-fade transitions.
 */
package com.normebex.qomoti.ui

import android.app.Activity
import android.content.Context
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.normebex.qomoti.R
import com.normebex.qomoti.util.Quote
import com.normebex.qomoti.util.loadQuotesFromRaw

/**
 * Hosts the app's navigation graph, starting at the mode selection screen.
 */
@Composable
fun AppNavGraph(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    billingManager: BillingManager,
    isProUser: Boolean
) {
    val context: Context = LocalContext.current

    // Loaded once per composition. distinctBy keeps the first quote for each trimmed text, so "Hi"
    // and "Hi " count as one entry.
    val mainQuotes: List<Quote> = remember {
        loadQuotesFromRaw(context, R.raw.quotes_multilang).distinctBy { it.text.trim() }
    }
    val authorQuotes: List<Quote> = remember {
        loadQuotesFromRaw(context, R.raw.quotes_authors_multilang).distinctBy { it.text.trim() }
    }

    // rememberSaveable keeps the selected quote across configuration changes. The named state
    // object is captured by the callbacks below, so writes to it reach whichever screen recomposes
    // next.
    val selectedQuoteState = rememberSaveable { mutableStateOf<String?>(null) }
    var selectedQuote by selectedQuoteState

    // Count screen navigations for the ad manager
    val activity = (LocalContext.current as Activity)
    // LocalContext must be an Activity here, otherwise the cast above throws. The listener fires
    // on every destination change in this controller, including pops, and each one calls
    // incrementActionCounter.
    LaunchedEffect(navController, activity) {
        navController.addOnDestinationChangedListener { _, _, _ ->
            AdManager.incrementActionCounter(activity)
        }
    }

    // Forward navigation slides the new screen in from 300 px to the right while fading it in over
    // 300 ms.
    val enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition) = remember {
        {
            slideInHorizontally(initialOffsetX = { 300 }, animationSpec = tween(300)) + fadeIn(animationSpec = tween(300))
        }
    }
    // The outgoing screen moves 300 px to the left, mirroring the enter transition.
    val exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition) = remember {
        {
            slideOutHorizontally(targetOffsetX = { -300 }, animationSpec = tween(300)) + fadeOut(animationSpec = tween(300))
        }
    }
    // Pops reverse the direction: the revealed screen comes back from the left.
    val popEnterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition) = remember {
        {
            slideInHorizontally(initialOffsetX = { -300 }, animationSpec = tween(300)) + fadeIn(animationSpec = tween(300))
        }
    }
    // The popped screen leaves toward the right, matching how it entered.
    val popExitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition) = remember {
        {
            slideOutHorizontally(targetOffsetX = { 300 }, animationSpec = tween(300)) + fadeOut(animationSpec = tween(300))
        }
    }

    // The graph-building lambda is rebuilt only when one of these keys changes, for example when
    // isProUser flips after a purchase, so each screen gets the current value.
    val navigationConfig = remember(navController, billingManager, isProUser, selectedQuoteState, authorQuotes, mainQuotes) {
        // Build the NavGraphBuilder lambda once (remembered)
        val builder: NavGraphBuilder.() -> Unit = {
            composable("mode_select") {
                // Clearing the whole stack means Back from the chosen mode leaves the graph instead
                // of returning to the picker or to the mode the picker was opened from.
                val onNavigateToMainNoAuthor = remember(navController) {
                    { navController.navigate("main_no_author") { popUpTo(navController.graph.id) { inclusive = true } } }
                }
                // Like the main-mode callback, this clears the whole back stack, so the authors
                // list becomes the only entry.
                val onNavigateToAuthors = remember(navController) {
                    { navController.navigate("authors_list") { popUpTo(navController.graph.id) { inclusive = true } } }
                }
                ModeSelectionScreen(
                    onNavigateToMainNoAuthor = onNavigateToMainNoAuthor,
                    onNavigateToAuthors = onNavigateToAuthors
                )
            }
            composable("main_no_author") {
                // popUpTo with inclusive false keeps main_no_author under favorites, so popping
                // favorites returns here. launchSingleTop avoids stacking a second copy.
                val onNavigateToFavorites = remember(navController) {
                    { navController.navigate("favorites") { popUpTo("main_no_author") { inclusive = false }; launchSingleTop = true } }
                }
                val onNavigateToHistory = remember(navController) {
                    { navController.navigate("history") { popUpTo("main_no_author") { inclusive = false }; launchSingleTop = true } }
                }
                // Runs after the main screen has consumed a quote chosen in favorites or history,
                // so the quote is not applied again.
                val onClearSelectedQuote = remember(selectedQuoteState) {
                    { selectedQuote = null }
                }
                // A plain push: popping settings returns to this screen.
                val onNavigateToSettings = remember(navController) {
                    { navController.navigate("settings") }
                }
                // Keeps this screen below the picker, so Back from the picker returns to the main
                // mode.
                val onNavigateToModeSelect = remember(navController) {
                    { navController.navigate("mode_select") { popUpTo("main_no_author") { inclusive = false }; launchSingleTop = true } }
                }
                // Reads the whole non-author quote resource and hides authors on cards.
                MainScreen(
                    billingManager,
                    isProUser,
                    onNavigateToFavorites,
                    onNavigateToHistory,
                    selectedQuote,
                    onClearSelectedQuote,
                    onNavigateToSettings,
                    quotesRawResId = R.raw.quotes_multilang,
                    showAuthorOnCard = false,
                    onChangeModeClick = onNavigateToModeSelect
                )
            }
            composable("authors_list") {
                // Removes the authors list before showing the picker, so Back from the picker does
                // not return to it.
                val onNavigateToModeSelect = remember(navController) {
                    { navController.navigate("mode_select") { popUpTo("authors_list") { inclusive = true }; launchSingleTop = true } }
                }
                // The author name is placed directly into the route and read back as the {author}
                // argument.
                val onNavigateToAuthorQuotes = remember(navController) {
                    { author: String -> navController.navigate("author_quotes/$author") }
                }
                AuthorsListScreen(
                    quotes = authorQuotes,
                    onNavigateToModeSelect = onNavigateToModeSelect,
                    onNavigateToAuthorQuotes = onNavigateToAuthorQuotes
                )
            }
            composable(
                "author_quotes/{author}",
                arguments = listOf(navArgument("author") { defaultValue = "" })
            ) { backStackEntry ->
                val author = backStackEntry.arguments?.getString("author") ?: ""
                // Exact match on the author field. A missing argument becomes "", which matches
                // only quotes whose author is "".
                val authorFilteredQuotes = remember(author, authorQuotes) { authorQuotes.filter { it.author == author } }
                // Route strings include the concrete author, so popUpTo targets this entry.
                // Favorites and history then sit directly above it.
                val onNavigateToFavorites = remember(navController, author) {
                    { navController.navigate("favorites") { popUpTo("author_quotes/$author") { inclusive = false }; launchSingleTop = true } }
                }
                val onNavigateToHistory = remember(navController, author) {
                    { navController.navigate("history") { popUpTo("author_quotes/$author") { inclusive = false }; launchSingleTop = true } }
                }
                // Writes the same shared state as the main-mode screen, so a selection made from
                // either mode's favorites reaches the screen it returns to.
                val onClearSelectedQuote = remember(selectedQuoteState) {
                    { selectedQuote = null }
                }
                val onNavigateToSettings = remember(navController) {
                    { navController.navigate("settings") }
                }
                // The author screen stays under the picker, so Back from the picker returns to it.
                val onNavigateToModeSelect = remember(navController, author) { { navController.navigate("mode_select") { popUpTo("author_quotes/$author") { inclusive = false }; launchSingleTop = true } } }
                // Popping this entry inclusively uncovers the authors_list entry pushed earlier.
                // launchSingleTop then reuses it instead of adding another.
                val onNavigateToAuthors = remember(navController, author) { { navController.navigate("authors_list") { popUpTo("author_quotes/$author") { inclusive = true }; launchSingleTop = true } } }
                // providedQuotes limits the screen to this author, while quotesRawResId names the
                // author resource.
                MainScreen(
                    billingManager,
                    isProUser,
                    onNavigateToFavorites,
                    onNavigateToHistory,
                    selectedQuote,
                    onClearSelectedQuote,
                    onNavigateToSettings,
                    quotesRawResId = R.raw.quotes_authors_multilang,
                    showAuthorOnCard = true,
                    onChangeModeClick = onNavigateToModeSelect,
                    onAllAuthorsClick = onNavigateToAuthors,
                    providedQuotes = authorFilteredQuotes
                )
            }
            composable("favorites") {
                // Returns to whichever screen opened favorites, main or author.
                val onNavigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                // The state is written before the pop, so the screen being revealed already sees
                // the new quote when it recomposes.
                val onSelectQuote: (String) -> Unit = remember(selectedQuoteState, navController) {
                    { quoteText: String ->
                        selectedQuote = quoteText
                        navController.popBackStack()
                    }
                }
                // Both lists are concatenated so favorites from either mode can be resolved.
                // Duplicates across the two lists are not removed.
                FavoriteQuotesScreen(
                    isProUser = isProUser,
                    onBack = onNavigateBack,
                    allQuotes = mainQuotes + authorQuotes,
                    onQuoteSelected = onSelectQuote
                )
            }
            composable("history") {
                val onNavigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                // Same handoff as in favorites: set the selected quote, then pop back to the
                // reader screen.
                val onSelectQuote: (String) -> Unit = remember(selectedQuoteState, navController) {
                    { quoteText: String ->
                        selectedQuote = quoteText
                        navController.popBackStack()
                    }
                }
                HistoryScreen(
                    isProUser,
                    onNavigateBack,
                    onSelectQuote
                )
            }
            composable("settings") {
                // Settings was pushed without popUpTo, so popping returns to the screen that
                // opened it.
                val onNavigateBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                SettingsScreen(onNavigateBack)
            }
        }
        // The remembered value is the lambda itself; it is invoked only inside NavHost.
        builder
    }

    // startDestination must match a route declared in the builder; "mode_select" is the first one
    // registered.
    NavHost(
        navController = navController,
        startDestination = "mode_select",
        modifier = modifier,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition
    ) {
        // Runs the remembered builder against NavHost's NavGraphBuilder receiver to register every
        // route.
        navigationConfig()
    }
}
