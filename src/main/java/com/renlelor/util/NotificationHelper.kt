/*
 * Posts a notification about a file; tapping it opens IntroActivity with an isMedia extra that
 * records whether the file exists. If the file exists and is an image or a video, a decoded
 * picture or video thumbnail becomes the large icon and the expanded picture. On Android O and
 * later, the high-importance channel is registered before the notification is posted. One random
 * number serves as both the notification id and the PendingIntent request code.
 */
package com.renlelor.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.renlelor.R
import com.renlelor.activity.IntroActivity
import java.io.File

class NotificationHelper(private val mContext: Context) {
    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "10001"
    }


    fun createNotification(title: String?, message: String?, file: File) {
        //Initialize the notification builder
        val intent = Intent(mContext, IntroActivity::class.java)
        intent.putExtra("isMedia", file.exists())
        // The flags reuse an IntroActivity already on top instead of stacking another. The
        // PendingIntent below takes the notification's own code as its request code, so each
        // posted notification keeps its own isMedia extra.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The range 0..100 is inclusive and gives 101 possible ids; posting with an id that is
        // already showing replaces that notification.
        val code = (0..100).random()

        //Pending Intent for notification
        val pendingIntent =
            PendingIntent.getActivity(mContext, code, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // This builder takes no channel id; on O and later the channel is attached further down,
        // before build().
        mBuilder = NotificationCompat.Builder(mContext)
        mBuilder!!.setSmallIcon(R.drawable.ic_restored)

        //Set Notification Data
        mBuilder!!.setContentTitle(title).setContentText(message)
            .setAutoCancel(true)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentIntent(pendingIntent)
        var bitmap: Bitmap? = null
        val mType = ImageUtils.getMediaType(file)
        // Documents and missing files get a text-only notification. Any type other than image or
        // video leaves bitmap null.
        if (mType != ImageUtils.DOCUMENT_TYPE && file.exists()) {
            bitmap = if (mType == ImageUtils.IMAGE_TYPE) {
                // decodeFile returns null for a file it cannot decode, and the null check below
                // then skips the picture.
                BitmapFactory.decodeFile(file.absolutePath)
            } else if (mType == ImageUtils.VIDEO_TYPE) {
                ThumbnailUtils.createVideoThumbnail(
                    file.absolutePath,
                    MediaStore.Images.Thumbnails.MINI_KIND
                )
            } else {
                null
            }
            if (bitmap != null) {
                mBuilder!!.setLargeIcon(bitmap)
                // Passing null to bigLargeIcon hides the large icon while the notification is
                // expanded, so the picture does not appear twice.
                mBuilder!!.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(null)
                )
            }
        }



        //Create Notification Manager
        mNotificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // If Android Version is Oreo or Greater, we need to create a Notification Channel for the Notification Manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Once a channel with this id exists, Android keeps its original importance, lights
            // and vibration, so changing these values has no effect on installed apps.
            val notificationChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mBuilder!!.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNotificationManager!!.createNotificationChannel(notificationChannel)
        }
        Log.d("NOTIFICATION_CODE", code.toString())
        // The id matches the PendingIntent request code above.
        mNotificationManager!!.notify(code, mBuilder!!.build())
    }


}
