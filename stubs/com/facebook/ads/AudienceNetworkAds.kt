// Stand-in for the Audience Network ad SDK: no ad service exists here, so nothing is ever
// loaded or shown and every load answers "no fill" on the main thread.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object AudienceNetworkAds {
    fun initialize(context: Context) {
    }
}

interface Ad {
    fun loadAd()
}

class AdError {
    companion object {
        @JvmField
        val NO_FILL = AdError()
    }
}

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null

    val isAdLoaded: Boolean
        get() = false

    val isAdInvalidated: Boolean
        get() = false

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    override fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AdError.NO_FILL) }
    }

    fun show(): Boolean = false
}

enum class AdSize {
    BANNER_HEIGHT_50
}

/** A container for the banner: with no ad loaded into it, it holds nothing and takes no room. */
class AdView(context: Context, placementId: String, adSize: AdSize) : FrameLayout(context), Ad {
    /** No fill: the container stays empty, and no listener is told. */
    override fun loadAd() {
    }
}
