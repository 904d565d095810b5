/*
 * Starts the ads SDK, shows the banner under the screens and counts user actions: every
 * ACTIONS_PER_INTERSTITIAL-th action shows the loaded interstitial and loads the next one, unless
 * the user is Pro.
 */
package com.normebex.qomoti.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.InterstitialAdLoadCallback
import com.google.android.gms.ads.MobileAds

/**
 * All ad state lives in this single object, so the counter, the Pro flag and the loaded
 * interstitial are shared by every screen that calls it.
 */
object AdManager {
    const val ACTIONS_PER_INTERSTITIAL = 5
    private const val BANNER_AD_UNIT_ID = "banner"
    private const val INTERSTITIAL_AD_UNIT_ID = "interstitial"

    /**
     * Holds at most one ready interstitial; it is set only when a load succeeds and is cleared as
     * soon as it is shown.
     */
    private var interstitialAd: InterstitialAd? = null
    private var actionCount = 0
    /**
     * Set through updateProStatus; while true, the counter keeps rising but no interstitial is
     * shown.
     */
    private var isProUser = false

    fun initialize(context: Context) {
        MobileAds.initialize(context)
        loadInterstitial(context)
    }

    fun updateProStatus(isPro: Boolean) {
        isProUser = isPro
    }

    /**
     * Only the success callback is handled, so a failed load leaves interstitialAd null until the
     * next load is started.
     */
    private fun loadInterstitial(context: Context) {
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, AdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }
        })
    }

    /**
     * With ACTIONS_PER_INTERSTITIAL = 5, actions 1 to 4 return early and action 5 shows the ad if
     * one is loaded. If none is loaded then, nothing is shown and the next chance is action 10.
     */
    fun incrementActionCounter(activity: Activity) {
        actionCount++
        if (actionCount % ACTIONS_PER_INTERSTITIAL != 0 || isProUser) return
        interstitialAd?.let { ad ->
            interstitialAd = null
            ad.show(activity)
            loadInterstitial(activity)
        }
    }

    @Composable
    fun ShowBannerAd(modifier: Modifier = Modifier) {
        // The factory runs once per AndroidView, so the banner request is made when the view is
        // created, not on each recomposition.
        AndroidView(
            modifier = modifier,
            factory = { context ->
                AdView(context).apply {
                    adUnitId = BANNER_AD_UNIT_ID
                    loadAd(AdRequest())
                }
            }
        )
    }
}
