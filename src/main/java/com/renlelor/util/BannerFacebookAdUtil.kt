package com.renlelor.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.ViewGroup
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.naveentp.preferencehelper.PreferenceHelper
import com.renlelor.R

/**
 * Puts a banner ad for the app's placement into a screen's container, while ads are enabled.
 */
class BannerFacebookAdUtil(private val mContext: Context) {

    private val sharedPref: SharedPreferences by lazy {
        PreferenceHelper.customPref(mContext, "whatsdelete")
    }

    fun requestAd(container: ViewGroup) {
        // Same switch as InterstitialFacebookAdUtil: a missing key keeps ads on.
        if (sharedPref.getInt("IS_ADS_ENABLED", 1) == 1) {
            val adView = AdView(mContext, mContext.getString(R.string.facebook_placement_id), AdSize.BANNER_HEIGHT_50)
            container.addView(adView)
            adView.loadAd()
        } else {
            Log.d("BANNER_ADS", "IS DISABLED")
        }
    }
}
