/*
 * The card background picker: a grid of the built-in backgrounds bg_1, bg_2, … and of the custom
 * ones added from the gallery. Built-in bg_(i+1) is reported as (i, null), a custom one as
 * (-1, uri); a long press on a custom background asks before deleting it.
 */
package com.normebex.qomoti.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.rememberAsyncImagePainter
import com.normebex.qomoti.R
import com.normebex.qomoti.data.SettingsDataStore
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BackgroundPickerDialog(
    onDismiss: () -> Unit,
    onSelected: (Int, String?) -> Unit
) {
    // The context is needed here for resource lookup, the content resolver and the settings store.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single SettingsDataStore for the life of this dialog instead of creating
    // one on every recomposition.
    val settings = remember { SettingsDataStore(context) }
    // Until the store emits, the set is empty, so the first frame shows only the built-in
    // backgrounds. Because the state is a Set, a uri picked twice appears once in the grid.
    val customUris by settings.customBgUris.collectAsState(initial = emptySet())
    // While true, outside taps and back presses do not dismiss the dialog; the same state object
    // is passed to ItemsContent for each built-in cell.
    val isGenerating = remember { mutableStateOf(false) }
    // A non-null value opens the delete confirmation for that uri, and clearing it closes the
    // confirmation.
    var uriToDelete by remember { mutableStateOf<String?>(null) }

    // Looked up by name as BackgroundChooserDialog does; the list stops at the first missing name,
    // so position i always holds bg_(i+1).
    val backgrounds = remember {
        (1..21).map { context.resources.getIdentifier("bg_$it", "drawable", context.packageName) }
            .takeWhile { it != 0 }
    }
    // Maps a drawable id back to its list position, so bg_3 reports (2, null). An id missing from
    // backgrounds gives indexOf's -1.
    val onImageSelected: (Int) -> Unit = remember(backgrounds, onSelected) {
        { resId -> onSelected(backgrounds.indexOf(resId), null) }
    }

    // Both launchers feed this callback. A null uri means the user cancelled, and nothing is
    // stored.
    val onImagePicked: (Uri?) -> Unit = { uri ->
        if (uri != null) {
            try {
                // Asks to keep read access after restarts, so the saved uri string can still be
                // loaded later. This throws SecurityException when the uri grants no persistable
                // permission.
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                // Persisting access is optional; the image can still be read now.
            }
            // The write runs in the dialog's scope; when it lands, customUris emits again and the
            // new image appears in the grid.
            scope.launch { settings.addCustomBgUri(uri.toString()) }
        }
    }
    // Both launchers are registered on every composition because launchers cannot be created
    // inside the click handler. Only one is used, depending on the SDK level.
    val pickMediaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia(), onImagePicked)
    val openGalleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), onImagePicked)

    Dialog(onDismissRequest = { if (!isGenerating.value) onDismiss() }) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            shape = RoundedCornerShape(32.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = stringResource(R.string.select_background),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.padding(8.dp)
                )
                // weight(1f, fill = false) lets the grid shrink to its content but stops a long
                // grid from pushing the buttons out of the dialog. Built-ins come first, then
                // customs, three per row.
                LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.weight(1f, fill = false)) {
                    items(backgrounds.size) { index ->
                        ItemsContent(backgrounds, this@Column, scope, onImageSelected, isGenerating)(this, index)
                    }
                    // Custom cells follow the set's iteration order. A tap reports index -1 with
                    // the uri, and a long press only marks the uri for deletion.
                    items(customUris.toList()) { uri ->
                        Image(
                            painter = rememberAsyncImagePainter(uri),
                            contentDescription = uri,
                            modifier = Modifier
                                .padding(8.dp)
                                .size(90.dp)
                                .clip(RoundedCornerShape(24.dp))
                                .combinedClickable(
                                    onClick = { onSelected(-1, uri) },
                                    onLongClick = { uriToDelete = uri }
                                ),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                TextButton(
                    onClick = {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        } else {
                            openGalleryLauncher.launch(arrayOf("image/*"))
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsBackgroundPickerDialog.addFromGalleryLambda
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // The Close button calls onDismiss directly, without the isGenerating check
                    // used by onDismissRequest.
                    TextButton(onClick = onDismiss, content = ComposableSingletonsBackgroundPickerDialog.closeLambda)
                }
            }
        }
    }

    // The uri is captured by let, so the confirm action still removes the right item after
    // uriToDelete is set back to null. The confirmation closes before the removal finishes.
    uriToDelete?.let { uri ->
        AlertDialog(
            onDismissRequest = { uriToDelete = null },
            title = ComposableSingletonsBackgroundPickerDialog.deleteBackgroundTitleLambda,
            text = ComposableSingletonsBackgroundPickerDialog.deleteBackgroundMessageLambda,
            confirmButton = {
                TextButton(
                    onClick = {
                        uriToDelete = null
                        scope.launch { settings.removeCustomBgUri(uri) }
                    },
                    content = ComposableSingletonsBackgroundPickerDialog.okLambda
                )
            },
            dismissButton = {
                TextButton(onClick = { uriToDelete = null }) { Text(stringResource(R.string.cancel)) }
            }
        )
    }
}
