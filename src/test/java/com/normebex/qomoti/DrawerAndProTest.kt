/*
 * Robolectric tests that drive the drawer and the pro purchase flow through the AppRule helpers.
 * Each test starts MainActivity with startApp, opens the quotes with openMain, then moves by
 * clicking texts and text-less icons. changeScreens alternates between favorites and the main
 * screen, so a known number of screen changes can be checked against
 * AdManager.ACTIONS_PER_INTERSTITIAL and InterstitialAd.shownCount, which startApp resets to zero.
 * Banner presence is found by walking the activity's view tree for an AdView.
 */
package com.normebex.qomoti

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.normebex.qomoti.ui.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerAndProTest {
    @get:Rule
    val compose = AppRule()

    /**
     * True when this view is an AdView or any descendant of a ViewGroup is one; for a leaf that is
     * not an AdView the safe call yields null, and == true turns that into false.
     */
    private fun showsBanner(view: View): Boolean =
        view is AdView || (view as? ViewGroup)?.let { group -> (0 until group.childCount).any { showsBanner(group.getChildAt(it)) } } == true

    /**
     * The back press goes through the activity's dispatcher on the UI thread, so the top screen
     * handles it as a system back.
     */
    private fun back(activity: MainActivity) = compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

    /** Opens favorites and comes back, in turn: each call is one screen change. */
    private fun changeScreens(activity: MainActivity, count: Int) = repeat(count) { change ->
        if (change % 2 == 0) compose.openDrawerItem(R.string.drawer_favorites) else back(activity)
        // Even steps wait for the favorites title, odd steps for the share button of the main
        // screen; count 3 gives favorites, back, favorites and ends on favorites.
        compose.waitForText(string(if (change % 2 == 0) R.string.favorite_screen_title else R.string.button_share))
    }

    @Test
    fun drawerOpensEachScreenAndChangesMode() {
        val activity = startApp().get()
        compose.openMain()
        // Favorites and back again, which leaves the main screen showing.
        changeScreens(activity, 2)
        compose.openDrawerItem(R.string.drawer_history)
        // startApp emptied the history, so only the quote shown by openMain is recorded, giving a
        // count of 1.
        compose.waitForText(string(R.string.history_count, 1))
        back(activity)
        compose.openDrawerItem(R.string.drawer_design)
        compose.waitForText(string(R.string.font_settings_title))
        compose.clickText(context.getString(android.R.string.cancel))
        compose.openDrawerItem(R.string.drawer_settings)
        compose.waitForText(string(R.string.settings_language))
        back(activity)
        compose.openDrawerItem(R.string.change_mode)
        compose.waitForText(string(R.string.mode_select_title))
    }

    @Test
    fun unpaidPurchaseStartsButProStaysOffWithTheBannerAndInterstitials() {
        val activity = startApp().get()
        compose.openMain()
        // Before any purchase, an unpaid user sees a banner.
        assertTrue(showsBanner(activity.window.decorView))
        compose.openDrawerItem(R.string.drawer_buy_pro)
        compose.clickText(string(R.string.buy_pro))
        // The billing client answers a product it does not own with ERROR, which the app reports
        // as this toast.
        assertEquals(string(R.string.purchase_error), ShadowToast.getTextOfLatestToast())
        // Icon 0 is the menu; the drawer still offering the purchase shows that pro stayed off.
        compose.clickIcon(0)
        compose.waitForText(string(R.string.drawer_buy_pro))
        compose.clickText(string(R.string.drawer_buy_pro))
        compose.clickText(string(R.string.cancel))

        // The baseline is taken after the purchase steps, so only the screen changes below count,
        // and they must show exactly one interstitial.
        val shown = InterstitialAd.shownCount
        changeScreens(activity, AdManager.ACTIONS_PER_INTERSTITIAL)
        assertEquals(shown + 1, InterstitialAd.shownCount)
    }

    @Test
    fun paidUserSeesProActiveAndNoAds() {
        // paid adds "pro_version" to the owned products, which the purchase query then reports.
        val activity = startApp(paid = true).get()
        compose.openMain()
        compose.openDrawerItem(R.string.drawer_pro_active)
        compose.waitForText(string(R.string.pro_active_message))
        compose.clickText(string(R.string.ok))
        assertFalse(showsBanner(activity.window.decorView))
        changeScreens(activity, AdManager.ACTIONS_PER_INTERSTITIAL)
        // startApp reset the counter, and a paid user gets no interstitial over the same number of
        // screen changes.
        assertEquals(0, InterstitialAd.shownCount)
    }
}
