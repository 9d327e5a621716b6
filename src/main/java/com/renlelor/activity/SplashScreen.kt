package com.renlelor.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Forwards to MainActivity, passing on the "isMedia" extra that opens the Media tab.
 */
class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("isMedia", getIntent().getBooleanExtra("isMedia", false))
        startActivity(intent)
        finish()
    }
}
