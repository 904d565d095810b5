/*
 * Renders the app's settings screen as a scrollable column of two cards, with bottom sheets for
 * choosing a theme and a language, plus helpers that open external links and the store listing.
 * Theme and language values come from SettingsDataStore as flows collected into Compose state.
 * Picking an option closes its sheet and writes the new value back in a coroutine tied to this
 * composition. A language change goes through applyLanguageSequentially, which saves the code,
 * sets the app-wide locale on the main thread and then recreates the hosting activity. Two boolean
 * states decide which sheet is drawn, and a third lets the back action call onBack at most once.
 */
package com.normebex.qomoti.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ColorLens
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.core.os.LocaleListCompat
import com.normebex.qomoti.R
import com.normebex.qomoti.data.SettingsDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered so one store object is kept across recompositions instead of being rebuilt on
    // every frame that reads state.
    val settings = remember { SettingsDataStore(context) }
    val scope = rememberCoroutineScope()

    // The initial values are shown until each flow emits. "auto" is the code for following the
    // system locale, which matches the first entry of languages and the special case in
    // applyLanguageSequentially.
    val currentTheme by settings.themeMode.collectAsState(initial = ThemeMode.System.name)
    val currentLang by settings.languageCode.collectAsState(initial = "auto")

    // Each sheet is drawn at the end of this function only while its flag is true. The rows above
    // just set the flag.
    val sheetTheme = remember { mutableStateOf(false) }
    val sheetLang = remember { mutableStateOf(false) }
    // Guards onBack so a second tap before navigation completes cannot pop the back stack again.
    val hasNavigatedBack = remember { mutableStateOf(false) }

    // Closes an open sheet first; otherwise navigates back only once.
    fun handleBackPress() {
        // Only the first true branch runs, so an open theme sheet is closed before the language
        // sheet, and either sheet is closed before navigating. Once hasNavigatedBack is set and no
        // sheet is open, the call does nothing.
        when {
            sheetTheme.value -> {
                sheetTheme.value = false
            }

            sheetLang.value -> {
                sheetLang.value = false
            }

            !hasNavigatedBack.value -> {
                hasNavigatedBack.value = true
                onBack()
            }
        }
    }

    // Pairs the stored language code with its label resource. List order is the order of rows in
    // the language sheet.
    val languages = remember {
        listOf(
            "auto" to R.string.lang_auto,
            "en" to R.string.lang_en,
            "uk" to R.string.lang_uk,
            "ru" to R.string.lang_ru,
            "pl" to R.string.lang_pl,
            "fr" to R.string.lang_fr,
            "es" to R.string.lang_es
        )
    }

    val devUrl = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
    val donateUrl = "https://send.monobank.ua/jar/YOUR_JAR_ID"
    val privacyUrl =
        "https://privacy-policy.example/"
    // Read once per composition entry. Any failure, or a null versionName, yields an empty string,
    // and that empty string hides the version line in the About item.
    val versionName = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        }.getOrDefault("")
    }

    // The back button is disabled while either sheet is open or after the first back, so from this
    // button handleBackPress always takes the onBack branch.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(
                        onClick = { handleBackPress() },
                        enabled = !(sheetTheme.value || sheetLang.value || hasNavigatedBack.value)
                    ) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // First card: language and theme rows. Tapping a row only raises the matching sheet
            // flag.
            ElevatedCard(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.elevatedCardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                ) {
                    // The subtitle looks up the stored code in languages. A code not in the list,
                    // for example "de", falls back to the lang_auto label.
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_language)) },
                        supportingContent = {
                            Text(stringResource(languages.firstOrNull { it.first == currentLang }?.second
                                ?: R.string.lang_auto))
                        },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { sheetLang.value = true }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )
                    // The stored theme string is mapped back to ThemeMode by enum name and shown
                    // with the same labels the theme sheet uses.
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_theme)) },
                        supportingContent = {
                            Text(
                                when (ThemeMode.valueOf(currentTheme)) {
                                    ThemeMode.System -> stringResource(R.string.theme_system)
                                    ThemeMode.Light -> stringResource(R.string.theme_light)
                                    ThemeMode.Dark -> stringResource(R.string.theme_dark)
                                }
                            )
                        },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { sheetTheme.value = true }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )
                }
            }

            // Second card: rows that leave the app through intents, followed by the About item.
            ElevatedCard(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.elevatedCardColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                ) {
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_dev_apps)) },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Uses the plain view intent with no preferred browser package,
                                // unlike the rows that call openLink.
                                openLinkDefault(context, devUrl)
                            }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_support)) },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openLink(context, donateUrl) }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )

                    val siteUrl = "https://developer-site.example/"
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_website)) },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openLink(context, siteUrl) }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_privacy)) },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openLink(context, privacyUrl) }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )

                    // Opens the store listing for this app's own package, see openRatePage.
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.settings_rate)) },
                        leadingContent = { },
                        trailingContent = { },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openRatePage(context) }
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )
                }

                // A direct child of the card, placed after the inner column, so it sits below the
                // link rows without a click handler.
                ListItem(
                    headlineContent = { Text(stringResource(R.string.settings_about)) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    supportingContent = {
                        Column {
                            Text(stringResource(R.string.settings_about_desc))
                            // With versionName "2.3.1" this shows "v2.3.1". With an empty name the
                            // spacer and text are both skipped.
                            if (versionName.isNotBlank()) {
                                Spacer(Modifier.height(6.dp))
                                Text(
                                    text = "v$versionName",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    },
                    leadingContent = { }
                )
            }
        }
    }

    // Dismissing by swipe or by tapping outside clears the flag through onDismissRequest, which
    // removes the sheet from composition.
    if (sheetTheme.value) {
        ModalBottomSheet(onDismissRequest = { sheetTheme.value = false }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .selectableGroup()
            ) {
                Text(
                    stringResource(R.string.settings_theme),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(10.dp))
                // Iterates the enum in declaration order. Each row is one radio option inside the
                // selectableGroup, so accessibility services treat the rows as a single choice
                // set.
                ThemeMode.entries.forEach { mode ->
                    val label = when (mode) {
                        ThemeMode.System -> stringResource(R.string.theme_system)
                        ThemeMode.Light -> stringResource(R.string.theme_light)
                        ThemeMode.Dark -> stringResource(R.string.theme_dark)
                    }
                    // Compares the stored string with the enum name, so the check mark follows
                    // what the data store last emitted, not the tapped row.
                    val checked = currentTheme == mode.name
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .selectable(
                                selected = checked,
                                onClick = {
                                    sheetTheme.value = false
                                    scope.launch { settings.saveThemeMode(mode.name) }
                                },
                                role = Role.RadioButton
                            )
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            val leadIcon = when (mode) {
                                ThemeMode.System -> Icons.Filled.ColorLens
                                ThemeMode.Light -> Icons.Filled.LightMode
                                ThemeMode.Dark -> Icons.Filled.DarkMode
                            }
                            Icon(leadIcon, contentDescription = null)
                            Spacer(Modifier.width(12.dp))
                            Text(label)
                        }
                        // The radio button is display-only with a null onClick. The whole row's
                        // selectable modifier handles taps and semantics.
                        RadioButton(selected = checked, onClick = null)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }

    // Same layout as the theme sheet, but the tap handler routes through applyLanguageSequentially
    // instead of a bare save.
    if (sheetLang.value) {
        ModalBottomSheet(onDismissRequest = { sheetLang.value = false }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .selectableGroup()
            ) {
                Text(
                    stringResource(R.string.settings_language),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(10.dp))
                languages.forEach { (code, labelRes) ->
                    val checked = currentLang == code
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .selectable(
                                selected = checked,
                                onClick = {
                                    if (code == currentLang) {
                                        // Re-selecting the current language only closes the sheet,
                                        // which skips the save and the activity recreation.
                                        sheetLang.value = false
                                        return@selectable
                                    }
                                    sheetLang.value = false
                                    scope.launch {
                                        // The sheet is closed before launching, so it is already
                                        // gone when the locale switch recreates the activity.
                                        applyLanguageSequentially(context, settings, code)
                                    }
                                },
                                role = Role.RadioButton
                            )
                            .padding(horizontal = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Language, contentDescription = null)
                            Spacer(Modifier.width(12.dp))
                            Text(stringResource(labelRes))
                        }
                        RadioButton(selected = checked, onClick = null)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * The code is saved first, so the stored value is written before the activity is torn down and
 * rebuilt. The locale calls then run on the main thread, where activity recreation must happen.
 */
internal suspend fun applyLanguageSequentially(
    context: Context,
    settings: SettingsDataStore,
    code: String
) {
    settings.saveLanguageCode(code)

    withContext(Dispatchers.Main) {
        // An empty locale list makes the app follow the system locales again. Any other code is
        // parsed as a language tag, so "uk" becomes a one-entry list with Ukrainian.
        val appLocales = if (code == "auto") {
            LocaleListCompat.getEmptyLocaleList()
        } else {
            LocaleListCompat.forLanguageTags(code)
        }
        AppCompatDelegate.setApplicationLocales(appLocales)

        // LocalContext can be a wrapper around the activity. If no activity is found, the locale
        // is still set but nothing is recreated.
        val activity = findActivity(context)
        activity?.recreate()
    }
}

/**
 * Walks down the wrapper chain through baseContext until it reaches an Activity. A context that is
 * not a ContextWrapper ends the loop and yields null.
 */
private fun findActivity(context: Context): Activity? {
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/**
 * Tries a fixed browser package first. If that app is not installed, the ActivityNotFoundException
 * is caught and the same URL is retried without a package, so any handler can take it. Only that
 * exception type is caught.
 */
fun openLink(context: Context, url: String) {
    try {
        val i = Intent(Intent.ACTION_VIEW, url.toUri())
        i.setPackage("com.android.chrome")
        context.startActivity(i)
    } catch (_: ActivityNotFoundException) {
        context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
    }
}

/**
 * Sends the URL to whatever app handles it, with no package preference and no exception handling.
 */
fun openLinkDefault(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
}

/**
 * Opens the app's store page for its own package name. The store app is tried first, and the web
 * listing is the fallback.
 */
private fun openRatePage(ctx: Context) {
    val packageName = ctx.packageName

    val marketIntent = Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
        .apply {
            // Pinning the store app package keeps other handlers of the market scheme from being
            // picked. FLAG_ACTIVITY_NEW_TASK lets the start succeed even when ctx is not an
            // activity.
            `package` = "com.android.vending"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    try {
        ctx.startActivity(marketIntent)
    } catch (_: ActivityNotFoundException) {
        // Reached only when the store app cannot handle the intent. The same package id is sent to
        // the web listing instead.
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            "https://play.google.com/store/apps/details?id=$packageName".toUri()
        ).apply {
            // BROWSABLE limits the match to activities that accept links opened from a browser.
            addCategory(Intent.CATEGORY_BROWSABLE)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any failure here is swallowed, so when neither the store app nor a browser can open the
        // page, the tap has no visible effect.
        try {
            ctx.startActivity(webIntent)
        } catch (_: Exception) {
        }
    }
}
