/*
 * Draws a modal dialog where the user picks one of three typefaces and scales text size with a
 * slider, previewing each typeface at the current scale. It holds no selection state itself: the
 * chosen font and scale come in as parameters and every change goes straight out through a
 * callback. The caller must pass updated values back in for the radio buttons, slider and value
 * label to move. Reset and Cancel only invoke the caller's handlers.
 */
package com.normebex.qomoti.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.normebex.qomoti.R

@Composable
fun FontSettingsDialog(
    selectedFont: String,
    onFontSelected: (String) -> Unit,
    fontSizeScale: Float,
    onFontSizeChange: (Float) -> Unit,
    onDismiss: () -> Unit,
    onReset: () -> Unit
) {
    // These strings serve both as visible labels and as the values passed to onFontSelected; the
    // when below maps them to font families, and any other name would fall back to
    // FontFamily.Default.
    val fontOptions = listOf("Sans", "Serif", "Monospace")
    // Remembered so the scroll position survives recomposition; the column scrolls when its
    // content is taller than the space the dialog gets.
    val scrollState = androidx.compose.foundation.rememberScrollState()
    // Shared by both section headers: bodyMedium with only the size raised to 22 sp.
    val headerStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 22.sp)
    val valueStyle = MaterialTheme.typography.bodySmall
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 360.dp),
            shape = RoundedCornerShape(32.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(R.string.font_settings_title),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
                Text(
                    text = stringResource(R.string.select_font),
                    style = headerStyle,
                )

                // Each preview is 18 sp times the scale, clamped as the note below says: scale 0.5
                // gives 9 sp, raised to 12, while scale 2.0 gives exactly 36, the cap.
                fontOptions.forEach { option ->
                    val clickAction = remember(onFontSelected, option) {
                        { -> onFontSelected(option) }
                    }
                    val fontFamily = when (option) {
                        "Sans" -> FontFamily.SansSerif
                        "Serif" -> FontFamily.Serif
                        "Monospace" -> FontFamily.Monospace
                        else -> FontFamily.Default
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .clickable(onClick = clickAction),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Matched by exact string equality, so a selectedFont outside the three
                        // options leaves every button unchecked.
                        RadioButton(
                            selected = option == selectedFont,
                            onClick = clickAction
                        )
                        androidx.compose.foundation.layout.Spacer(
                            modifier = Modifier.width(8.dp)
                        )
                        // Preview size follows the chosen scale, kept within 12..36 sp
                        Text(
                            text = option,
                            fontFamily = fontFamily,
                            fontSize = (18.sp.value * fontSizeScale).coerceIn(12f, 36f).sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Text(
                    text = stringResource(R.string.select_font_size),
                    style = headerStyle,
                )
                // With steps = 6 the track has 8 evenly spaced stops 1.5/7 ≈ 0.214 apart (0.5,
                // 0.714, 0.929, 1.143 … 2.0), so 1.0 is not a stop the slider snaps to.
                Slider(
                    value = fontSizeScale,
                    onValueChange = onFontSizeChange,
                    valueRange = 0.5f..2.0f,
                    steps = 6,
                    modifier = Modifier.fillMaxWidth()
                )
                // Formatted with the default locale to two decimals, so 0.7142857 shows as 0.71,
                // or as 0,71 where a comma is the decimal separator.
                Text(
                    text = stringResource(
                        R.string.font_size_value,
                        String.format("%.2f", fontSizeScale)
                    ),
                    style = valueStyle,
                    modifier = Modifier.padding(top = 4.dp)
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The dialog stays open; values change only if the caller's reset handler
                    // passes new ones back in.
                    TextButton(onClick = onReset) {
                        Text(
                            text = stringResource(R.string.reset)
                        )
                    }
                    // Calls the same handler as an outside tap or back press; font and size
                    // choices were already sent through the callbacks, so nothing is reverted
                    // here.
                    TextButton(onClick = onDismiss) {
                        Text(
                            text = stringResource(android.R.string.cancel)
                        )
                    }
                }
            }
        }
    }
}
