/*
 * Shares a bitmap as an image: writes it as a PNG into the app's cache and starts an ACTION_SEND
 * chooser for it through the FileProvider that the manifest declares, granting read permission.
 */
package com.normebex.qomoti.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.normebex.qomoti.R
import java.io.File

fun shareBitmap(context: Context, bitmap: Bitmap) {
    val file = File(context.cacheDir, "quote.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)))
}
