/*
 * Asks the user to grant notification access, then moves on to the splash screen. The check runs
 * in onResume, so it runs on first show and again when the user returns from the settings screen
 * opened by the button.
 */
package com.renlelor.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.renlelor.R
import com.renlelor.util.GeneralUtils

class NotificationAccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_access)
        findViewById<AppCompatButton>(R.id.allow).setOnClickListener {
            GeneralUtils.openNotificationAccess(this)
        }
    }


    override fun onResume() {
        super.onResume()
        if (GeneralUtils.hasNotificationAccess(this)){
            startActivity(Intent(this,SplashScreen::class.java))
            finish()
        }
    }



}
