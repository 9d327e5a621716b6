/*
 * Sends a message to a phone number that does not need to be saved as a contact. The country-code
 * picker is linked to the phone field. When the send button is pressed, the full number with a
 * plus sign and the typed message are passed to GeneralUtils.openWhatsApps.
 */
package com.renlelor.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText

import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.renlelor.R
import com.renlelor.util.BannerFacebookAdUtil
import com.renlelor.util.GeneralUtils

import kotlinx.android.synthetic.main.activity_unsave_msg.*

class UnSaveMsgActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsave_msg)

        initToolbar()

        val mobile = findViewById<AppCompatEditText>(R.id.ed_phone)

        val codePicker = findViewById<CountryCodePicker>(R.id.ccp)
        // Linking the edit text lets the picker combine the selected country code with the digits
        // typed there.
        codePicker.registerPhoneNumberTextView(mobile)

        btnSend.setOnClickListener {
            // The number is read at click time, so it reflects the latest country choice and
            // input. ccp refers to the same view as codePicker.
            val number = ccp.fullNumberWithPlus
            GeneralUtils.openWhatsApps(this, number, edMsg.text.toString())
        }

        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)

    }

    private fun initToolbar() {
        setSupportActionBar(innerToolbar)
        supportActionBar!!.apply {
            title = "Msg to unsaved number"
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
