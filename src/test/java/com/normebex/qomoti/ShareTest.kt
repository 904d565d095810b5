/*
 * Robolectric tests of sharing, run with native graphics so the postcard bitmap is really drawn.
 * The first test opens a quote in author mode, then checks copying, text sharing through a
 * chooser, and image sharing, whose PNG is read back and inspected. The second checks that the
 * background chooser ignores further taps while a render Job is unfinished.
 */
package com.normebex.qomoti

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import com.normebex.qomoti.ui.BackgroundChooserDialog
import com.normebex.qomoti.util.loadQuotesFromRaw
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    @get:Rule
    val compose = AppRule()

    @Test
    fun shareCopiesSendsTextAndAPostcardImage() {
        val activity = startApp().get()
        compose.clickText(string(R.string.mode_select_with_author))
        compose.clickText("Seneca")
        compose.waitForText(string(R.string.button_share))
        val quote = compose.shownQuote(loadQuotesFromRaw(context, R.raw.quotes_authors_multilang))
        // The shared text is the quote, a line break, then an em dash and the author.
        val text = "${quote.text}\n— Seneca"

        compose.clickText(string(R.string.button_share))
        compose.clickText(string(R.string.copy_quote))
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals(text, clipboard!!.primaryClip!!.getItemAt(0).text)

        compose.clickText(string(R.string.button_share))
        compose.clickText(string(R.string.share_quote))
        // Sharing wraps the SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to text, send.action to send.getStringExtra(Intent.EXTRA_TEXT))

        compose.clickText(string(R.string.button_share))
        compose.clickText(string(R.string.edit_share_background))
        compose.waitForText(string(R.string.select_background))
        compose.clickIcon(0, inDialog = true)
        // The postcard is rendered asynchronously, so the test waits until an activity start has
        // been recorded.
        compose.await { shadowOf(activity).peekNextStartedActivity() != null }
        val image = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", image.action to image.type)
        val uri = image.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The PNG is read back through the content resolver from its stream Uri, and the intent
        // grants read access to it.
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        assertTrue(image.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(1080 to 1920, bitmap.width to bitmap.height)
        // The quote is drawn in the middle third, over the background's one colour.
        val middle = IntArray(1080 * 640).also { bitmap.getPixels(it, 0, 1080, 0, 640, 1080, 640) }
        val background = bitmap.getPixel(540, 100)
        assertTrue(middle.count { it != background } > 2000)
    }

    @Test
    fun backgroundChooserTakesNoOtherTapUntilThePostcardIsDone() {
        // An unfinished Job that onImageSelected returns, holding the dialog busy until completed.
        val render = Job()
        var renders = 0
        startApp().get().setContent {
            BackgroundChooserDialog(onDismiss = {}, onImageSelected = { renders++; render }, onGallerySelected = {})
        }
        val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        compose.clickIcon(0, inDialog = true)
        // The second tap comes while the first render is running, so renders stays 1 and the
        // spinner shows until the Job completes.
        compose.clickIcon(1, inDialog = true)
        assertEquals(1, renders)
        compose.onNode(spinner).assertExists()
        render.complete()
        compose.await { compose.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }
    }
}
