/*
 * Opens one media file whose path comes in the "filePath" extra. Depending on
 * ImageUtils.getMediaType, it shows the file as a zoomable image or a playing video. A missing
 * path, or a type that is neither image nor video, shows an error toast and closes the screen. The
 * close, download and share buttons all act on that same file.
 */
package com.renlelor.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.MediaController
import android.widget.Toast
import android.graphics.BitmapFactory
import androidx.appcompat.app.AppCompatActivity
import com.renlelor.R
import com.renlelor.util.BannerFacebookAdUtil
import com.renlelor.util.ImageUtils
import kotlinx.android.synthetic.main.activity_full_screen_image.*
import java.io.File

class FullScreenMediaActivity : AppCompatActivity() {

    private var mediaType: Int = ImageUtils.NONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)

        val filePath = intent.getStringExtra("filePath")
        // Covers both a null and an empty path; return stops the rest of onCreate from running.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val mediaFile = File(filePath)
        mediaType = ImageUtils.getMediaType(mediaFile)

        if (mediaType == ImageUtils.IMAGE_TYPE) {
            // Decodes the whole file into one bitmap; if decoding fails, decodeFile returns null
            // and the image view stays blank.
            val myBitmap = BitmapFactory.decodeFile(File(filePath).absolutePath)
            iv_zoom_view.setImageBitmap(myBitmap)
            iv_zoom_view.visibility = View.VISIBLE
            videoView.visibility = View.GONE
        } else if (mediaType == ImageUtils.VIDEO_TYPE) {
            iv_zoom_view.visibility = View.GONE
            videoView.visibility = View.VISIBLE

            // Anchoring the controller to the video view places its play/pause bar over the video.
            val mediaController = MediaController(this)
            mediaController.setAnchorView(videoView)
            videoView.setMediaController(mediaController)
            videoView.setVideoPath(mediaFile.absolutePath)
            videoView.start()

        } else {
            Toast.makeText(this, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show()
            finish()
        }


        iv_close.setOnClickListener {
            finish()
        }


        ivDownload.setOnClickListener {
            // The success toast comes after the save call, so an exception skips the toast and is
            // only printed.
            try {
                ImageUtils.saveWhatsAppMedia(mediaFile)
                Toast.makeText(this, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }

        ivShare.setOnClickListener {
            // Shares the file that was opened, whether it is an image or a video.
            ImageUtils.shareMediaFile(this, mediaFile)
        }

        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)
    }
}
