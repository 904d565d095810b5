/*
 * Picks a monochrome Material 3 color scheme (black on white or white on black, red tertiary) from
 * the given ThemeMode and wraps the content in MaterialTheme with it.
 */
package com.normebex.qomoti.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.normebex.qomoti.ui.ThemeMode

/**
 * Only the listed roles are set; the remaining roles keep the library's defaults for the light or
 * dark scheme.
 */
private val LightColors = lightColorScheme(
    primary = Color.Black, onPrimary = Color.White,
    secondary = Color.Black, onSecondary = Color.White,
    tertiary = Color.Red,
    background = Color.White, onBackground = Color.Black,
    surface = Color.White, onSurface = Color.Black
)

private val DarkColors = darkColorScheme(
    primary = Color.White, onPrimary = Color.Black,
    secondary = Color.White, onSecondary = Color.Black,
    tertiary = Color.Red,
    background = Color.Black, onBackground = Color.White,
    surface = Color.Black, onSurface = Color.White
)

@Composable
fun BoostUpTheme(mode: ThemeMode = ThemeMode.System, content: @Composable () -> Unit) {
    // System follows the device's dark setting as read at composition; Light and Dark ignore it.
    val useDark = when (mode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Light  -> false
        ThemeMode.Dark   -> true
    }

    MaterialTheme(
        colorScheme = if (useDark) DarkColors else LightColors,
        content = content
    )
}
