/*
 * Shows a settings screen whose three switches mirror boolean flags kept in a custom preference
 * file named "whatsdelete". onCreate first reads the stored flags into the switches and only then
 * attaches listeners that write each change back. The remaining rows open another screen, call
 * helpers in GeneralUtils, or show an About dialog. A banner is requested into bannerAdContainer.
 */
package com.renlelor.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.naveentp.preferencehelper.PreferenceHelper
import com.naveentp.preferencehelper.set
import com.renlelor.R
import com.renlelor.util.BannerFacebookAdUtil
import com.renlelor.util.GeneralUtils

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity() {

    // Lazy, so the preference file is opened on first use in onCreate, when the Activity can serve
    // as a Context; every switch reads and writes this same file.
    private val prefs by lazy {
        PreferenceHelper.customPref(this, "whatsdelete")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        initToolbar()


        // Defaults apply only when nothing is stored yet: chat starts off, deleted and media start
        // on. The switches are set before any listener exists, so these assignments write nothing
        // back.
        swChat.isChecked = prefs.getBoolean("CHAT_NOTIFICATION", false)
        swDeleted.isChecked = prefs.getBoolean("DELETE_NOTIFICATION", true)
        swMedia.isChecked = prefs.getBoolean("MEDIA_NOTIFICATION", true)



        // Each toggle saves at once through the preferencehelper set operator, so the screen needs
        // no save step.
        swChat.setOnCheckedChangeListener { _, isChecked ->
            prefs["CHAT_NOTIFICATION"] = isChecked
        }

        swDeleted.setOnCheckedChangeListener { _, isChecked ->
            prefs["DELETE_NOTIFICATION"] = isChecked
        }

        swMedia.setOnCheckedChangeListener { _, isChecked ->
            prefs["MEDIA_NOTIFICATION"] = isChecked
        }


        howItWorks.setOnClickListener {
            startActivity(Intent(this, HowWorksActivity::class.java))
        }

        share.setOnClickListener {
            GeneralUtils.shareApp(this)
        }

        suggestion.setOnClickListener {
            GeneralUtils.sendEmailFeedback(this)
        }

        reboot.setOnClickListener {
            GeneralUtils.openNotificationAccess(this)
        }

        about.setOnClickListener {
            showAboutDialog()
        }

        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)

    }

    // With setCancelable(false), back presses and outside touches do not close the dialog. Only
    // the button labelled "Cancel" closes it, even though it is the positive button.
    private fun showAboutDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(
            "This is a deleted text messages recovery app: How to trouble if someone deleted their chat messages OR messages deleted by sender Before you can see them? whatsdelete is a solution for you.\n\nThis app analyze all the notifications and folders in the track of any changes and deleted files so you never miss anything in your Chat applications. Even it will track Media file has been deleted and could restore it for you."
        )
            .setCancelable(false)
            .setPositiveButton("Cancel") { dialog, _ ->
                dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("About")
        alert.show()
    }

    private fun initToolbar() {
        setSupportActionBar(innerToolbar)
        // The !! holds because setSupportActionBar just above has installed innerToolbar. Moving
        // this before that call would throw.
        supportActionBar!!.apply {
            title = "Settings"
            setDisplayHomeAsUpEnabled(true)
        }
    }

    // The toolbar's up arrow acts like back, and returning true marks the event as handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
