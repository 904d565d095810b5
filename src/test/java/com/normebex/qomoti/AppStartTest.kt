package com.normebex.qomoti

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Robolectric tests of app start: the first screen's texts and a PNG of it on first launch, all
 * four onboarding pages leading to the mode picker with the first_launch preference stored as
 * false, and back from the main screen or opening the author mode. Most steps wait for a string
 * resource's text to appear before they act or assert.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = AppRule()

    /**
     * Walks the semantics tree depth first, taking a node's own Text values before its children's;
     * nodes without Text add nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /** Job 1, and the README's start command: prints what the first screen shows and saves it as a PNG. */
    @Test
    fun firstStartShowsOnboarding() {
        val activity = startApp(firstLaunch = true).get()
        compose.waitForText(string(R.string.welcome_title))
        // The unmerged tree keeps each Text as its own node, so title and description come out as
        // separate entries, in order.
        val shown = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("First screen: " + shown.joinToString(" | "))
        val view = activity.window.decorView
        // The bitmap matches the decor view's laid-out size; NATIVE graphics mode makes
        // Robolectric draw real pixels into it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(listOf(string(R.string.welcome_title), string(R.string.welcome_desc)), shown.take(2))
    }

    @Test
    fun onboardingFinishesOnceAndLeadsToTheModePicker() {
        val app = startApp(firstLaunch = true)
        compose.clickText(string(R.string.next))
        compose.waitForText(string(R.string.favorites_desc))
        compose.clickText(string(R.string.next))
        compose.waitForText(string(R.string.updates_desc))
        compose.clickText(string(R.string.next))
        compose.waitForText(string(R.string.widget_desc))
        compose.clickText(string(R.string.start))
        compose.waitForText(string(R.string.mode_select_title))
        // The default true means a missing key also fails, so the flag must have been written as
        // false.
        assertFalse(context.getSharedPreferences("prefs", 0).getBoolean("first_launch", true))

        app.startAgain()
        compose.waitForText(string(R.string.mode_select_subtitle))
        assertFalse(compose.shows(string(R.string.welcome_title)))
    }

    @Test
    fun modePickerOpensEitherModeAndLeavesTheBackStack() {
        val activity = startApp().get()
        compose.openMain()
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        // One back press from the main screen finishing the activity shows nothing, such as the
        // mode picker, sits beneath it in the back stack.
        assertTrue(activity.isFinishing)

        startApp()
        compose.clickText(string(R.string.mode_select_with_author))
        compose.waitForText(string(R.string.authors_intro_subtitle))
    }
}
