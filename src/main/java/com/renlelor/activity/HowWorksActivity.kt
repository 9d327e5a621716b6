/*
 * Shows a fixed explanation screen titled from a string resource, with an up arrow that closes it
 * like back and a banner ad added to its container unless ads are switched off.
 */
package com.renlelor.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renlelor.R
import com.renlelor.util.BannerFacebookAdUtil
import kotlinx.android.synthetic.main.activity_how_works.*

class HowWorksActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_works)
        setSupportActionBar(innerToolbar)
        supportActionBar!!.apply {
            title = getString(R.string.how_it_works)
            setDisplayHomeAsUpEnabled(true)
        }
        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
