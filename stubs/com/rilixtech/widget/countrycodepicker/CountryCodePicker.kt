// Replacement for the country code picker library (not served by any registry here), written from
// UnSaveMsgActivity's calls. It shows the chosen country's calling code; a tap lists the regions
// that libphonenumber knows to choose from. The default is the device locale's country.
package com.rilixtech.widget.countrycodepicker

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

class CountryCodePicker(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    private var phoneNumberView: TextView? = null
    private var countryCode = 0

    /** "+", the chosen calling code and the digits typed into the registered field. */
    val fullNumberWithPlus: String
        get() = "+" + countryCode + phoneNumberView?.text.toString().filter { it.isDigit() }

    init {
        selectRegion(Locale.getDefault().country)
        setOnClickListener { showRegionList() }
    }

    fun registerPhoneNumberTextView(textView: TextView) {
        phoneNumberView = textView
    }

    private fun selectRegion(region: String) {
        countryCode = phoneNumberUtil.getCountryCodeForRegion(region)
        text = "+$countryCode"
    }

    private fun showRegionList() {
        val regions = phoneNumberUtil.supportedRegions.sortedBy { Locale("", it).displayCountry }
        val names = regions.map {
            "${Locale("", it).displayCountry} (+${phoneNumberUtil.getCountryCodeForRegion(it)})"
        }
        AlertDialog.Builder(context)
            .setItems(names.toTypedArray()) { _, which -> selectRegion(regions[which]) }
            .show()
    }
}
