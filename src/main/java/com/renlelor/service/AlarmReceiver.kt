package com.renlelor.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renlelor.R
import com.renlelor.util.NotificationHelper
import java.io.File

/**
 * Posts the daily reminder that MainActivity schedules; tapping it opens the app.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        NotificationHelper(context).createNotification(
            context.getString(R.string.reminder_title), context.getString(R.string.reminder_text), File("")
        )
    }
}
