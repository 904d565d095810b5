/*
 * Builds the quote-sharing dialogs and the bitmap pipeline behind them. ShareDialog offers to copy
 * or send the quote as text, or to open BackgroundChooserDialog to make a postcard image. A
 * postcard comes either from a bundled drawable or from a picked image. For a drawable,
 * generateQuoteBitmap and drawQuoteOnCanvas render it off the main thread. For a picked image,
 * uriToBitmap and calculateInSampleSize decode it, then bitmapWithQuote draws on it. Both paths
 * wrap the quote with breakTextIntoLines and pick the font with getTypeface. roundedBitmap then
 * clips the corners before the result goes to onShareAsPostcard. The font name and size scale come
 * from SettingsDataStore and are read when the image is rendered.
 */
package com.normebex.qomoti.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.normebex.qomoti.R
import com.normebex.qomoti.data.SettingsDataStore
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Grid picker of bundled backgrounds plus a gallery option. Picking a tile awaits the Job returned
 * by onImageSelected and shows a dimmed spinner overlay until it finishes. While that flag is set,
 * outside-tap dismissal, further tile clicks and the gallery button do nothing.
 */
@Composable
fun BackgroundChooserDialog(
    onDismiss: () -> Unit,
    onImageSelected: (Int) -> Job,
    onGallerySelected: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Looks up drawables named bg_1 through bg_21 by name once per composition. Names with no
    // matching resource give id 0 and are dropped, so the grid shows only the backgrounds that
    // exist, in numeric order.
    val backgroundDrawables = remember {
        val pkg = context.packageName
        val resources = context.resources
        val idsFromResources: List<Int?> = (1..21).map { i ->
            val name = "bg_$i"
            val id = resources.getIdentifier(name, "drawable", pkg)
            if (id != 0) id else null
        }

        idsFromResources.filterNotNull()
    }

    // Shared by the dismiss guard, the tile and gallery click guards and the overlay. It is set
    // before the render coroutine starts and cleared only after the Job joins.
    val isRendering = remember { mutableStateOf(false) }

    androidx.compose.ui.window.Dialog(onDismissRequest = { if (!isRendering.value) onDismiss() }) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 400.dp, max = 650.dp)
                .padding(8.dp),
            shape = RoundedCornerShape(32.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            Box {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(R.string.select_background),
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.padding(16.dp)
                    )

                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp)
                    ) {
                        items(backgroundDrawables) { res ->
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                modifier = Modifier
                                    .padding(5.dp)
                                    .size(100.dp)
                                    .aspectRatio(9f / 16f)
                                    .clickable(enabled = !isRendering.value) {
                                        isRendering.value = true
                                        // join suspends until the caller's render and share work
                                        // completes. Because the flag is reset only after that,
                                        // the spinner spans the whole render rather than just the
                                        // launch.
                                        scope.launch {
                                            onImageSelected(res).join()
                                            isRendering.value = false
                                        }
                                    },
                                color = androidx.compose.ui.graphics.Color.Transparent
                            ) {
                                Image(
                                    painter = painterResource(res),
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(12.dp))

                    TextButton(
                        onClick = { if (!isRendering.value) onGallerySelected() },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.gallery))
                    }

                    Spacer(Modifier.height(8.dp))

                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        TextButton(onClick = onDismiss) {
                            Text(stringResource(R.string.cancel))
                        }
                    }
                }

                // Drawn last inside the Box so it sits over the grid and buttons at
                // half-transparent surface colour.
                if (isRendering.value) {
                    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * Main share dialog for one quote. Copy and text share act at once and then dismiss. The
 * background button shows BackgroundChooserDialog on top, whose result is rendered into a rounded
 * postcard bitmap and handed to onShareAsPostcard before dismissing.
 */
@Composable
fun ShareDialog(
    quote: String,
    author: String?,
    onDismiss: () -> Unit,
    onShareAsPostcard: (Bitmap) -> Unit,
) {
     val context = LocalContext.current

     val dataStore = remember { SettingsDataStore(context) }
     val scope = rememberCoroutineScope()

     val showBackgroundDialog = remember { mutableStateOf(false) }

     // Defaults used until the settings flows first emit. If an image is rendered before that, it
     // uses Sans at scale 1.0.
     val fontName = remember { mutableStateOf("Sans") }
     val fontSize = remember { mutableFloatStateOf(1.0f) }

     // Each collector runs for as long as this dialog is in composition. It mirrors the stored
     // value into state that the render callbacks read at the moment they run.
     LaunchedEffect(Unit) {
         dataStore.fontName.collectLatest { fontName.value = it }
     }

     LaunchedEffect(Unit) {
         dataStore.fontSizeScale.collectLatest { fontSize.value = it }
     }

     // With an author the text becomes the quote, a newline, then an em dash and the author. A
     // null or blank author leaves the quote alone. Both clipboard and text sharing use this
     // string.
     val displayText = remember(quote, author) {
         if (!author.isNullOrBlank()) "$quote\n— $author" else quote
     }

     // Photo picker path used on Android 13 and later. A cancelled pick gives a null uri and does
     // nothing. The decode and drawing happen inside this result callback, not on a background
     // dispatcher.
     val pickMediaLauncher = rememberLauncherForActivityResult(
         contract = ActivityResultContracts.PickVisualMedia(),
         onResult = { uri ->
             if (uri == null) return@rememberLauncherForActivityResult

             val bmp = uriToBitmap(context, uri, 1080, 1920)
             if (bmp != null) {
                 // Postcard from a picked image: scaled to fit 1080 by 1920, quote drawn on it, 48
                 // px corners rounded. It is passed on, then the dialog is dismissed. A decode
                 // failure shows a toast instead and keeps the dialog open.
                 val withQuote = bitmapWithQuote(context, bmp, quote, author, fontName.value, fontSize.value)
                 onShareAsPostcard(roundedBitmap(withQuote, 48f))
                 onDismiss()
             } else {
                 Toast.makeText(context, context.getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show()
             }
         }
     )

     // Fallback document picker for older releases, filtered to image MIME types by the launch
     // call below. Apart from the permission step, it follows the same steps as the photo picker
     // path.
     val openGalleryLauncher = rememberLauncherForActivityResult(
         contract = ActivityResultContracts.OpenDocument(),
         onResult = { uri: Uri? ->
             if (uri == null) return@rememberLauncherForActivityResult
             try {
                 // Keeps read access to the document beyond this session where the provider allows
                 // it. When it refuses, the SecurityException is swallowed and decoding goes
                 // ahead.
                 context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
             } catch (e: SecurityException) {
                 // Persisting access is optional; the image can still be read now.
             }
             val bmp = uriToBitmap(context, uri, 1080, 1920)
             if (bmp != null) {
                 val withQuote = bitmapWithQuote(context, bmp, quote, author, fontName.value, fontSize.value)
                 onShareAsPostcard(roundedBitmap(withQuote, 48f))
                 onDismiss()
             } else {
                 Toast.makeText(context, context.getString(R.string.error_loading_image), Toast.LENGTH_SHORT).show()
             }
         }
     )

     // Returns the launched Job so BackgroundChooserDialog can wait on it. fontName and fontSize
     // are not remember keys, but their .value is read when the coroutine runs, so current
     // settings are used.
     val onBackgroundSelected: (Int) -> Job = remember(scope, context, quote, author, onShareAsPostcard, onDismiss) {
         { res ->
             scope.launch {
                 // Resource decoding and text drawing run on the IO dispatcher. Only the handoff
                 // to onShareAsPostcard switches to Main, and onDismiss runs after both contexts
                 // have returned.
                 kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                     val generated = generateQuoteBitmap(context, res, quote, author, fontName.value, fontSize.value)
                     kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { onShareAsPostcard(roundedBitmap(generated, 48f)) }
                 }
                 onDismiss()
             }
         }
     }

     val onBackgroundDismiss: () -> Unit = remember {
         { showBackgroundDialog.value = false }
     }

     val onGallerySelectedIntent: () -> Unit = {
         showBackgroundDialog.value = false
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
             pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
         } else {
             openGalleryLauncher.launch(arrayOf("image/*"))
         }
     }

     // Composed before the main Dialog, while the main Dialog stays composed underneath the
     // chooser.
     if (showBackgroundDialog.value) {
         BackgroundChooserDialog(
             onDismiss = onBackgroundDismiss,
             onImageSelected = onBackgroundSelected,
             onGallerySelected = onGallerySelectedIntent
         )
     }

     androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
         Surface(
             shape = RoundedCornerShape(32.dp),
             color = MaterialTheme.colorScheme.surface,
             modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(16.dp)
         ) {
             Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                 Text(text = displayText, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(), textAlign = TextAlign.Start)

                 Spacer(Modifier.height(8.dp))

                 val onCopy: () -> Unit = remember(displayText, context, onDismiss) {
                      {
                          // Copies the combined quote-and-author text as plain text labelled
                          // Quote, confirms with a toast and closes the dialog.
                          val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                          clipboard.setPrimaryClip(ClipData.newPlainText("Quote", displayText))
                          Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
                          onDismiss()
                      }
                 }

                  TextButton(onClick = onCopy, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                      Text(context.getString(R.string.copy_quote))
                  }

                  Spacer(Modifier.height(8.dp))

                  val onShareClick: () -> Unit = remember(displayText, context, onDismiss) {
                      {
                          // Sends the same combined text through the system chooser as a
                          // text/plain ACTION_SEND, then dismisses straight away without waiting
                          // for the target.
                          val intent = Intent().apply {
                              action = Intent.ACTION_SEND
                              putExtra(Intent.EXTRA_TEXT, displayText)
                              type = "text/plain"
                          }
                          context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)))
                          onDismiss()
                      }
                  }

                  TextButton(onClick = onShareClick, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                      Text(context.getString(R.string.share_quote))
                  }

                  Spacer(Modifier.height(8.dp))

                  val onEditBackground: () -> Unit = remember {
                      {
                          showBackgroundDialog.value = true
                      }
                  }

                  TextButton(onClick = onEditBackground, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                      Text(context.getString(R.string.edit_share_background))
                  }

                 Spacer(Modifier.height(16.dp))

                 Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                     TextButton(onClick = onDismiss) {
                         Text(stringResource(R.string.close))
                     }
                 }
             }
         }
     }
 }

/**
 * Draws the quote centred on a picked image, the author bottom-left and the app name bottom-right.
 * Oversized images are shrunk to fit 1080 by 1920 first. The source bitmap is not drawn on; a
 * mutable ARGB_8888 copy is returned.
 */
private fun bitmapWithQuote(context: Context, bitmap: Bitmap, quote: String, author: String?, fontName: String, fontSizeScale: Float, maxWidth: Int = 1080, maxHeight: Int = 1920): Bitmap {
    var bmp = bitmap
    // Capped at 1 so images are only ever shrunk. A 2160 by 3840 image gives min(0.5, 0.5, 1) =
    // 0.5, so 1080 by 1920. A 720 by 1280 image gives 1 and keeps its size.
    val ratio = min(maxWidth / bmp.width.toFloat(), min(maxHeight / bmp.height.toFloat(), 1f))

    if (ratio < 1f) {
        bmp = Bitmap.createScaledBitmap(bmp, (bmp.width * ratio).toInt(), (bmp.height * ratio).toInt(), true)
    }

    // A Canvas can only draw into a mutable bitmap, and decoded or scaled bitmaps may not be.
    // Copying also fixes the pixel format at ARGB_8888.
    val outputBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(outputBitmap)

    val paint = Paint().apply {
        color = Color.WHITE
        // Text size follows image width, so the quote keeps its proportion. A 1080 px wide image
        // at scale 1.0 gives 54 px.
        textSize = (outputBitmap.width / 20f) * fontSizeScale
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        typeface = getTypeface(fontName)
        setShadowLayer(5f, 0f, 0f, Color.BLACK)
    }

    val maxTextWidth = outputBitmap.width * 0.8f
    val lines = breakTextIntoLines(quote, paint, maxTextWidth)

    val lineHeight = (paint.textSize * 1.4f)
    // Centres the text block vertically and returns the first baseline. With 54 px text the line
    // height is 75.6. For three lines on a 1920 px image that gives (1920 − 226.8) / 2 + 75.6 −
    // 10.8 = 911.4.
    val textYStart = (outputBitmap.height - lineHeight * lines.size) / 2 + lineHeight - (lineHeight - paint.textSize) / 2

    lines.forEachIndexed { index, line ->
        canvas.drawText(line, outputBitmap.width / 2f, textYStart + index * lineHeight, paint)
    }

    if (!author.isNullOrBlank()) {
        // The author size scales with the font setting, but the font is always sans serif,
        // whatever fontName is.
        val authorPaint = Paint().apply { color = Color.WHITE; textSize = 30f * fontSizeScale; textAlign = Paint.Align.LEFT; isAntiAlias = true; typeface = Typeface.SANS_SERIF; setShadowLayer(5f,0f,0f,Color.BLACK) }
        canvas.drawText(author, 20f, outputBitmap.height - 20f, authorPaint)
    }

    val appPaint = Paint().apply { color = Color.WHITE; textSize = 28f; textAlign = Paint.Align.RIGHT; isAntiAlias = true; typeface = Typeface.SANS_SERIF; setShadowLayer(5f, 0f, 0f, Color.BLACK) }
    canvas.drawText(context.getString(R.string.app_name), outputBitmap.width - 20f, outputBitmap.height - 20f, appPaint)

    return outputBitmap
}

/**
 * Greedy word wrap on single spaces. A word is added to the current line while the joined width
 * stays strictly under maxWidth. Otherwise the line is emitted and the word starts a new one, so a
 * single word wider than maxWidth still gets its own line. An empty text gives an empty list.
 */
private fun breakTextIntoLines(text: String, paint: Paint, maxWidth: Float): List<String> {
    val words = text.split(" ")
    val lines = mutableListOf<String>()
    var currentLine = ""

    for (word in words) {
        val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
        if (paint.measureText(testLine) < maxWidth) {
            currentLine = testLine
        } else {
            if (currentLine.isNotEmpty()) lines.add(currentLine)
            currentLine = word
        }
    }
    if (currentLine.isNotEmpty()) lines.add(currentLine)
    return lines
}

/**
 * Counterpart of bitmapWithQuote for background drawables. It uses fixed sizes instead of
 * width-relative ones: 48 px quote text and 70 px line height, both scaled by fontSizeScale, with
 * 24 px corner margins.
 */
private fun drawQuoteOnCanvas(context: Context, canvas: Canvas, width: Int, height: Int, quote: String, author: String?, fontName: String, fontSizeScale: Float) {
    val paint = Paint().apply { color = Color.WHITE; textSize = 48f * fontSizeScale; textAlign = Paint.Align.CENTER; isAntiAlias = true; typeface = getTypeface(fontName); setShadowLayer(6f, 0f, 0f, Color.BLACK) }
    val maxTextWidth = width * 0.8f
    val lines = breakTextIntoLines(quote, paint, maxTextWidth)

    val lineHeight = 70f * fontSizeScale
    // Same centring formula as bitmapWithQuote. Two lines on a 1920 px canvas at scale 1.0 start
    // at (1920 − 140) / 2 + 70 − 11 = 949.
    val textYStart = (height - lineHeight * lines.size) / 2 + lineHeight - (lineHeight - paint.textSize) / 2

    lines.forEachIndexed { index, line ->
        canvas.drawText(line, width / 2f, textYStart + index * lineHeight, paint)
    }

    if (!author.isNullOrBlank()) {
        val authorPaint = Paint().apply { color = Color.WHITE; textSize = 30f * fontSizeScale; textAlign = Paint.Align.LEFT; isAntiAlias = true; typeface = Typeface.SANS_SERIF; setShadowLayer(5f,0f,0f,Color.BLACK) }
        canvas.drawText(author, 24f, height - 24f, authorPaint)
    }

    val appPaint = Paint().apply { color = Color.WHITE; textSize = 28f; textAlign = Paint.Align.RIGHT; isAntiAlias = true; typeface = Typeface.SANS_SERIF; setShadowLayer(5f, 0f, 0f, Color.BLACK) }
    canvas.drawText(context.getString(R.string.app_name), width - 24f, height - 24f, appPaint)
}

/**
 * Renders a drawable resource into a new bitmap no larger than 1080 by 1920, then draws the quote
 * over it. It throws IllegalArgumentException when the resource cannot be loaded.
 */
internal fun generateQuoteBitmap(context: Context, drawableRes: Int, quote: String, author: String?, fontName: String, fontSizeScale: Float): Bitmap {
    val drawable = ContextCompat.getDrawable(context, drawableRes) ?: throw IllegalArgumentException("Drawable not found")

    val origWidth = drawable.intrinsicWidth
    val origHeight = drawable.intrinsicHeight

    // Drawables without an intrinsic size report −1, so they take the else branch and are
    // stretched to a full 1080 by 1920 canvas.
    if (origWidth > 0 && origHeight > 0) {
        // Same fit rule as bitmapWithQuote. A 1440 by 2560 drawable gives ratio 0.75, so 1080 by
        // 1920. Smaller drawables keep their own size.
        val ratio = min(1080 / origWidth.toFloat(), min(1920 / origHeight.toFloat(), 1f))
        val finalWidth = (origWidth * ratio).toInt()
        val finalHeight = (origHeight * ratio).toInt()

        // The bounds must match the bitmap size, or the drawable would paint only part of the
        // canvas or spill past it.
        drawable.setBounds(0, 0, finalWidth, finalHeight)
        val bmp = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        drawable.draw(canvas)

        drawQuoteOnCanvas(context, canvas, finalWidth, finalHeight, quote, author, fontName, fontSizeScale)

        return bmp
    } else {
        drawable.setBounds(0, 0, 1080, 1920)
        val bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        drawable.draw(canvas)

        drawQuoteOnCanvas(context, canvas, 1080, 1920, quote, author, fontName, fontSizeScale)

        return bmp
    }
}

/**
 * Matching ignores case. Any name other than sans, serif or monospace falls back to sans serif.
 */
private fun getTypeface(name: String): Typeface {
    return when (name.lowercase()) {
        "sans" -> Typeface.SANS_SERIF
        "serif" -> Typeface.SERIF
        "monospace" -> Typeface.MONOSPACE
        else -> Typeface.SANS_SERIF
    }
}

/**
 * Returns a new bitmap of the same size with transparent rounded corners. The input is only read.
 */
internal fun roundedBitmap(bitmap: Bitmap, cornerRadius: Float): Bitmap {
    val width = bitmap.width
    val height = bitmap.height
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val rect = Rect(0, 0, width, height)
    val rectF = RectF(rect)

    canvas.drawARGB(0, 0, 0, 0)
    paint.color = Color.BLACK
    // The opaque rounded rectangle acts as a mask. With SRC_IN the next draw keeps source pixels
    // only where this mask has alpha, so the corners outside the radius stay transparent.
    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)

    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, rect, rect, paint)

    return output
}

/**
 * Decodes an image from a content uri, downsampled by a power of two so it stays near the
 * requested bounds. Each decode pass opens a new stream because a stream cannot be read again once
 * consumed. Any exception is printed and turned into null, which the callers show as a load error.
 */
private fun uriToBitmap(context: Context, uri: Uri, maxWidth: Int = 1080, maxHeight: Int = 1920): Bitmap? {
    return try {
        context.contentResolver.openInputStream(uri).use { stream ->
            val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(stream, null, boundsOptions)
        }

        val options = BitmapFactory.Options().apply { inJustDecodeBounds = false }

        var outWidth = 0
        var outHeight = 0
        context.contentResolver.openInputStream(uri).use { stream ->
            val sizeOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(stream, null, sizeOptions)
            outWidth = sizeOptions.outWidth
            outHeight = sizeOptions.outHeight
        }

        options.inSampleSize = calculateInSampleSize(outWidth, outHeight, maxWidth, maxHeight)

        context.contentResolver.openInputStream(uri).use { stream -> BitmapFactory.decodeStream(stream, null, options) }
    } catch (e: Exception) {
        e.printStackTrace(); null
    }
}

// Doubles the sample size while the halved dimensions still exceed the requested size.
private fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
    var inSampleSize = 1
    var halfHeight = height / 2
    var halfWidth = width / 2
    // Working through it: a 4320 by 7680 image with a 1080 by 1920 target starts with halves of
    // 2160 and 3840. Both pass with sample 1, so the sample becomes 2 and the halves become 1080
    // and 1920. The next test 1920 / 2 ≥ 1920 fails, so the result is 2 and the decoded image is
    // 2160 by 3840.
    while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2
        halfHeight /= 2
        halfWidth /= 2
    }
    return inSampleSize
}
