/*
 * Wraps a Facebook Audience Network interstitial ad. requestAd stores a goTo value, then either
 * shows an ad that is already loaded or starts a load, and the SDK callbacks finish the job:
 * onAdLoaded shows the ad, while a close or an error hands goTo back to the listener and resets it
 * to -1. The "IS_ADS_ENABLED" int in the "whatsdelete" preferences gates both loading and showing.
 * goTo is the pending-show marker shared by requestAd and onAdLoaded, so a load started by
 * requestNewAd alone never displays an ad.
 */
package com.renlelor.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.naveentp.preferencehelper.PreferenceHelper
import com.renlelor.R

class InterstitialFacebookAdUtil(private val mContext: Context) : InterstitialAdListener {

    private val sharedPref: SharedPreferences by lazy {
        PreferenceHelper.customPref(mContext, "whatsdelete")
    }

    private var mInterstitialAd: InterstitialAd? = null
    /**
     * -1 means no show is pending. Any other value, including the default 0 from requestAd(),
     * makes onAdLoaded show the ad.
     */
    private var goTo = -1
    private var listener: FullScreenAdListener? = null

    init {
        this.mInterstitialAd = InterstitialAd(mContext, mContext.getString(R.string.facebook_placement_id))
        this.mInterstitialAd!!.setAdListener(this)
    }

    @JvmOverloads
    fun requestAd(goTo: Int= 0) {
        try {
            if (sharedPref.getInt("IS_ADS_ENABLED", 1) == 1) {
                this.goTo = goTo
                if (mInterstitialAd!!.isAdLoaded && !mInterstitialAd!!.isAdInvalidated) {
                    showInterstitial()
                } else {
                    requestNewAd()
                }
            } else {
                Log.d("FULL_ADS", "IS DISABLED")
                // The ads-disabled path never stores goTo, so the caller's value goes straight to
                // the listener as if loading had failed.
                listener?.onFbAdFailedToLoad(goTo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestNewAd() {
        if (sharedPref.getInt("IS_ADS_ENABLED", 1) == 1) {
            mInterstitialAd!!.loadAd()
        }
    }

    private fun showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd!!.isAdLoaded && !mInterstitialAd!!.isAdInvalidated)
            mInterstitialAd!!.show()
        else
            Log.d(javaClass.simpleName, "Full Screen Ad yet to load")
    }

    fun setListener(listener: FullScreenAdListener?) {
        this.listener = listener
    }

    override fun onInterstitialDismissed(ad: Ad) {
        if (listener != null) {
            listener!!.onFbAdvClosed(goTo)
        }
        // goTo is cleared before the next ad is preloaded, so that load stays cached until
        // requestAd is called again instead of showing itself.
        this.goTo = -1

        requestNewAd()
    }

    override fun onError(ad: Ad, adError: AdError) {
        if (listener != null) {
            listener!!.onFbAdFailedToLoad(goTo)
        }
        // Clearing goTo here means a later successful load will not show an ad the caller already
        // treated as failed.
        goTo = -1
    }

    override fun onAdLoaded(ad: Ad) {
        if (goTo != -1) {
            showInterstitial()
        }
    }

    override fun onAdClicked(ad: Ad) {

    }

    override fun onLoggingImpression(ad: Ad) {
        // Ad impression logged callback
    }

    override fun onInterstitialDisplayed(ad: Ad) {

        // Interstitial displayed callback
    }


    interface FullScreenAdListener {
        fun onFbAdvClosed(goTo: Int)
        fun onFbAdFailedToLoad(goTo: Int)
    }
}
