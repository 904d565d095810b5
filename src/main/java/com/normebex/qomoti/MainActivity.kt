/*
 * Sets up the app's only activity: it starts ads and billing, applies the stored language before
 * any UI exists, then draws edge-to-edge Compose content. Inside the theme, the chosen theme mode
 * decides dark or light, which sets the system bar colors and icon contrast. The billing pro flag
 * is collected and passed on to the ad manager. A stored first-launch flag chooses between the
 * onboarding screen and the navigation graph, and the content fades and slides in one frame after
 * it is first composed.
 */
package com.normebex.qomoti

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.compose.rememberNavController
import com.apkmanager.dialog.abror
import com.normebex.qomoti.data.SettingsDataStore
import com.normebex.qomoti.ui.AdManager
import com.normebex.qomoti.ui.AppNavGraph
import com.normebex.qomoti.ui.BillingManager
import com.normebex.qomoti.ui.OnboardingScreen
import com.normebex.qomoti.ui.ThemeMode
import com.normebex.qomoti.ui.theme.BoostUpTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class MainActivity : AppCompatActivity() {

    private lateinit var billingManager: BillingManager

    /**
     * Returns true only on API 30 and above, and only when the root window reports a left or right
     * system-gesture inset above zero. If rootWindowInsets is null, the result is false.
     */
    private fun isGestureNavigationOn(): Boolean {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            return false
        }
        val insets = window.decorView.rootWindowInsets
            ?.getInsets(android.view.WindowInsets.Type.systemGestures())
        return insets != null && (insets.left > 0 || insets.right > 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        abror.sD(this)
        super.onCreate(savedInstanceState)

        // Initialize ads
        AdManager.initialize(this)

        // Initialize in-app purchase manager
        billingManager = BillingManager(this)
        // billingManager is lateinit and is read inside setContent below, so it must be assigned
        // before setContent runs or that access throws.
        billingManager.startConnection()

        // Apply saved locale on startup, before setContent
        runBlocking {
            SettingsDataStore(this@MainActivity)
                .languageCode
                .first()
                .let { code ->
                    val localeList =
                        if (code == "auto") LocaleListCompat.getEmptyLocaleList()
                        else LocaleListCompat.forLanguageTags(code)
                    androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(localeList)
                }
        }

        // Content draws behind the system bars, so the Box below adds the navigation bar padding
        // itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        // A missing key reads as true, so a fresh install shows onboarding.
        val isFirstLaunch = prefs.getBoolean("first_launch", true)

        setContent {
            val dataStore = remember { SettingsDataStore(this@MainActivity) }
            // Emits the System name until the DataStore delivers a value. valueOf throws if a
            // stored name matches no ThemeMode.
            val themeModeName by dataStore.themeMode.collectAsState(initial = ThemeMode.System.name)
            val themeMode = remember(themeModeName) { ThemeMode.valueOf(themeModeName) }

            BoostUpTheme(themeMode) {
                val view = LocalView.current
                val insetsController = remember(view) {
                    WindowInsetsControllerCompat(window, view)
                }

                val isDark = when (themeMode) {
                    ThemeMode.System -> isSystemInDarkTheme()
                    ThemeMode.Light -> false
                    ThemeMode.Dark -> true
                }
                val useLightIcons = !isDark

                // SideEffect runs after every successful recomposition, so the colors are applied
                // again whenever isDark changes. In dark mode the navigation bar is opaque black;
                // in light mode it is transparent with dark icons.
                androidx.compose.runtime.SideEffect {
                    window.statusBarColor = Color.Transparent.toArgb()
                    window.navigationBarColor = if (useLightIcons) {
                        Color.Transparent.toArgb()
                    } else {
                        Color.Black.toArgb()
                    }
                    insetsController.isAppearanceLightStatusBars = useLightIcons
                    insetsController.isAppearanceLightNavigationBars = useLightIcons
                }

                val isProUser by billingManager.isProUser().collectAsState()
                // The effect restarts on each change of isProUser, so the ad manager always gets
                // the latest value.
                LaunchedEffect(isProUser) { AdManager.updateProStatus(isProUser) }

                // rememberSaveable keeps this across configuration changes; prefs supply only the
                // starting value.
                var showOnboarding by rememberSaveable { mutableStateOf(isFirstLaunch) }

                // Computed once and kept for the life of this composition.
                val isGestureNavigation = remember { isGestureNavigationOn() }
                val density = androidx.compose.ui.platform.LocalDensity.current
                // Under gesture navigation the bottom inset is converted from pixels to dp, so 63
                // px at density 2.625 gives 24 dp. Otherwise no bottom padding is added.
                val navBarBottomDp = if (isGestureNavigation) {
                    with(density) {
                        WindowInsets.navigationBars.getBottom(this).toDp()
                    }
                } else {
                    0.dp
                }

                // Defer the initial content animation by one frame.
                var contentVisible by remember { mutableStateOf(false) }
                // withFrameNanos suspends until the next frame. contentVisible therefore turns
                // true only after the first frame, so AnimatedVisibility plays its enter animation
                // instead of showing the content at once.
                LaunchedEffect(Unit) {
                    withFrameNanos { }
                    contentVisible = true
                }

                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(WindowInsets.navigationBars.only(WindowInsetsSides.Horizontal).asPaddingValues())
                            .padding(bottom = navBarBottomDp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Enter combines a 420 ms fade with a slide that starts 1/14 of the
                        // content height lower. A 1400 px tall content block starts 100 px down.
                        AnimatedVisibility(
                            visible = contentVisible,
                            enter = fadeIn(tween(420, easing = EaseOut)) +
                                slideInVertically(tween(420, easing = EaseOut)) { it / 14 },
                            exit = fadeOut(tween(200)),
                        ) {
                            if (showOnboarding) {
                                OnboardingScreen({
                                    // The flag is written before the state changes, so the next
                                    // launch skips onboarding.
                                    prefs.edit { putBoolean("first_launch", false) }
                                    showOnboarding = false
                                })
                            } else {
                                // The NavController is created only in this branch, so it exists
                                // only after onboarding is done.
                                val navController = rememberNavController()
                                AppNavGraph(navController, billingManager = billingManager, isProUser = isProUser)
                            }
                        }
                    }
                }
            }
        }
    }
}
