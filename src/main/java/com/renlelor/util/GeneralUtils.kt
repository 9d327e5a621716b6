/*
 * Gathers stateless helpers that screens call for permission and settings checks, sharing,
 * feedback, opening a chat and formatting times. All but the time formatter take the caller's
 * Context and either read system state or start an activity; @JvmStatic lets Java callers reach
 * them without the INSTANCE field.
 */
package com.renlelor.util

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.renlelor.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GeneralUtils {

    @JvmStatic
    fun isWritePermission(context: Context): Boolean {
        // Compares against PERMISSION_GRANTED, so both a denied permission and one never asked for
        // give false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True once the user has enabled this app's notification listener in the system settings.
     */
    @JvmStatic
    fun hasNotificationAccess(context: Context): Boolean {
        // Matches on the package name, so any enabled listener component of this app makes this
        // true.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }

    @JvmStatic
    fun openNotificationAccess(context: Context) {
        context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    @JvmStatic
    fun shareApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        // The same store link that ImageUtils.openAppPlayStore opens in a browser.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")
        context.startActivity(Intent.createChooser(intent, "Share via"))
    }

    @JvmStatic
    fun sendEmailFeedback(context: Context) {
        // A bare mailto: URI with ACTION_SENDTO limits the choice to email apps; no address is
        // set, so the user fills in the recipient.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the chat app on the chat with number (with its country code), the text filled in.
     */
    @JvmStatic
    fun openWhatsApps(context: Context, number: String, text: String) {
        // Both parts are percent-encoded so that a plus sign, spaces or an ampersand cannot break
        // the query; for example text a&b goes out as a%26b and +91 as %2B91.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=${Uri.encode(number)}&text=${Uri.encode(text)}"))
        // Restricting the intent to the chat app's package keeps the link out of browsers; without
        // that app startActivity throws ActivityNotFoundException and the toast below shows.
        intent.setPackage("com.whatsapp")
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun convertLongToTime(time: Long): String {
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads;
        // hh with a gives a 12-hour clock, for example 0 ms in a UTC zone and English locale
        // formats as 01 Jan 1970, 12:00 AM.
        return SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date(time))
    }
}
