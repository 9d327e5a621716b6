/*
 * Pages through the image files listed in the "dataList" extra, with a dot indicator. It opens on
 * the page whose path matches "filePath". Paths that ImageUtils does not treat as images are
 * dropped. index counts only the kept images, so selectedPos is a position in refinedDataList.
 * Download and share look up the current pager item in that same filtered list.
 */
package com.renlelor.activity

import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renlelor.R
import com.renlelor.adapter.DotIndicatorPagerAdapter
import com.renlelor.util.BannerFacebookAdUtil
import com.renlelor.util.ImageUtils
import kotlinx.android.synthetic.main.activity_full_screen_image_pager.*
import java.io.File

class FullScreenMediaPagerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image_pager)


        val dataList = intent.getStringArrayListExtra("dataList")
        val filePath = intent.getStringExtra("filePath")

        val refinedDataList = ArrayList<String>()
        var selectedPos = 0
        var index = 0
        // Throws if the "dataList" extra is missing.
        for (path: String in dataList!!) {
            val mediaFile = File(path)
            if (ImageUtils.isImageFile(mediaFile)) {
                refinedDataList.add(path)
                // Case-insensitive match against the absolute path. For example, from [a.mp4,
                // b.jpg, c.jpg] with filePath c.jpg, the list becomes [b.jpg, c.jpg] and
                // selectedPos is 1. With no match, selectedPos stays 0.
                if (filePath.equals(mediaFile.absolutePath, true)) {
                    selectedPos = index
                }
                index += 1
            }
        }

        val dotIndicatorPagerAdapter = DotIndicatorPagerAdapter(refinedDataList)
        view_pager.adapter = dotIndicatorPagerAdapter
        spring_dots_indicator.setViewPager(view_pager)



        // After a 100 ms delay on the current thread's looper, scrolls to the selected page with
        // animation.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                view_pager.setCurrentItem(selectedPos, true)
            }
        }, 100)



        iv_close.setOnClickListener {
            finish()
        }

        ivDownload.setOnClickListener {
            // currentItem is a valid index here because the pager adapter was built from
            // refinedDataList.
            val mediaFile = File(refinedDataList[view_pager.currentItem])
            try {
                ImageUtils.saveWhatsAppMedia(mediaFile)
                Toast.makeText(this, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }

        ivShare.setOnClickListener {
            val mediaFile = File(refinedDataList[view_pager.currentItem])
            ImageUtils.shareMediaFile(this, mediaFile)
        }

        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)
    }
}
