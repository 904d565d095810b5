/*
 * Stand-in for the mobile ads SDK, which no reachable registry serves; only the members AdManager
 * calls. Ads load at once; the banner is a plain view with the word "Ad" on a solid background;
 * showing an interstitial only counts that it was shown.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context) {
    }
}

class AdRequest

class AdView(context: Context) : TextView(context) {
    var adUnitId = ""

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 214, 0))
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) {
    }
}

abstract class InterstitialAdLoadCallback {
    abstract fun onAdLoaded(ad: InterstitialAd)
}

class InterstitialAd private constructor(val adUnitId: String) {
    fun show(activity: Activity) {
        shownCount++
    }

    companion object {
        var shownCount = 0
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            callback.onAdLoaded(InterstitialAd(adUnitId))
        }
    }
}
