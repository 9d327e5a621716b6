/*
 * Shows a screen whose send button hands the chat app a message that displays as empty, with an up
 * arrow back and a banner ad below. The send intent names only the chat app's package, so on a
 * device without that app startActivity throws and a toast shows instead.
 */
package com.renlelor.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renlelor.R
import com.renlelor.util.BannerFacebookAdUtil
import kotlinx.android.synthetic.main.activity_empty_msg.*

class EmptyMsgActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_msg)
        setSupportActionBar(innerToolbar)
        // The bar that this !! relies on is the toolbar installed by setSupportActionBar just
        // above, so these two steps must stay in this order.
        supportActionBar!!.apply {
            title = getString(R.string.empty_message)
            setDisplayHomeAsUpEnabled(true)
        }

        btnSend.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.setPackage("com.whatsapp")
            // The chat app refuses blank text; the Braille blank is sent and shown as empty.
            intent.putExtra(Intent.EXTRA_TEXT, "\u2800")
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
            }
        }

        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)
    }

    // Up in the toolbar acts as back and closes this screen; returning true tells the framework
    // the navigation was handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
