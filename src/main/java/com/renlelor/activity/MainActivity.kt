/*
 * Hosts the main screen: a tabbed pager of message fragments, a floating button that opens
 * advanced options, and a menu for settings, bulk deletion and info. onCreate wires the pager and
 * tabs, then starts two network requests. Their callbacks later store the ad switch in the shared
 * preference file, and fill either a rotating custom-ad pager or a fallback banner. It also
 * schedules background work: a unique two-day cleanup job and a daily morning alarm guarded by a
 * preference flag. Back press opens an exit dialog that requests an interstitial with code 111,
 * and the ad listener callbacks finish the task only for that code.
 */
package com.renlelor.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.mindorks.kotnetworking.KotNetworking
import com.mindorks.kotnetworking.common.Priority
import com.mindorks.kotnetworking.error.KotError
import com.naveentp.preferencehelper.PreferenceHelper
import com.naveentp.preferencehelper.set
import com.renlelor.R
import com.renlelor.adapter.CustomViewPager
import com.renlelor.adapter.ImagesAdapter
import com.renlelor.fragment.MessageFragment
import com.renlelor.helper.DeleteUnwantedFilesWorker
import com.renlelor.roomDb.AppDatabase
import com.renlelor.service.AlarmReceiver
import com.renlelor.util.BannerFacebookAdUtil
import com.renlelor.util.ImageUtils
import com.renlelor.util.InterstitialFacebookAdUtil
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager

class MainActivity : AppCompatActivity(), InterstitialFacebookAdUtil.FullScreenAdListener {
    // Whatsapp status
    private val statuses = ArrayList<File>()
    /**
     * Lazy, so the preference file is opened on first use, once the activity has a context; every
     * read and write below goes to this same named file.
     */
    private val sharedPref by lazy { PreferenceHelper.customPref(this, "whatsdelete") }

    private val titleResIds = intArrayOf(R.string.messages, R.string.deleted, R.string.media, R.string.status)
    /**
     * Assigned in onCreate; the exit dialog and both ad callbacks depend on it being initialized
     * before they run.
     */
    lateinit var adUtil: InterstitialFacebookAdUtil
    lateinit var myOnPageChangeListener: ViewPager.OnPageChangeListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        // Keeps up to three pages beside the current one alive, so switching tabs does not rebuild
        // their fragments.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = CustomViewPager(supportFragmentManager)
        // Must come after the adapter is set, because the tabs are built from the pager's pages.
        tabs.setupWithViewPager(viewPager)
        // A launch intent with isMedia true opens on index 2, the third tab, which matches the
        // media entry in titleResIds.
        if (intent != null && intent.getBooleanExtra("isMedia", false)) {
            viewPager.currentItem = 2
        }
        ImageUtils.copyDefaultStatusFile(this)

        fab.setOnClickListener {
            val intent = Intent(this@MainActivity, AdvancedOptionActivity::class.java)
            startActivity(intent)
        }
        // Both ad requests are asynchronous; their callbacks update views and preferences after
        // onCreate has returned.
        getAdsStatus()
        adUtil = InterstitialFacebookAdUtil(this)
        adUtil.requestAd()
        adUtil.setListener(this)
        getCustomAds()
        setupDeleteUnwantedFilesWorker()
        setupEveryDayNotificationAlarm()
    }

    private fun setupEveryDayNotificationAlarm() {
        try {
            val intent = Intent(this, AlarmReceiver::class.java)
            // The flag makes scheduling a one-time step: once stored true, later launches skip
            // creating the alarm.
            val isEveryDaySet = sharedPref.getBoolean("IS_EVERY_DAY_SET", false)
            Log.d("ALARME", isEveryDaySet.toString())
            if (!isEveryDaySet) {
                // The trigger is today at 07:00:00 local time; for example, a launch at 15:30
                // gives a first trigger time already in the past, and the alarm then repeats every
                // INTERVAL_DAY.
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, 7)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same broadcast PendingIntent
                // for AlarmReceiver rather than creating a second one.
                val pendingIntent = PendingIntent.getBroadcast(
                    this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
                val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent)
                sharedPref["IS_EVERY_DAY_SET"] = true
            }
        } catch (e: Exception) {
            // A failure before the flag is written is only logged, and the flag stays false, so
            // the next launch tries again.
            e.printStackTrace()
        }
    }

    private fun setupDeleteUnwantedFilesWorker() {
        val deleteUnwanted = PeriodicWorkRequest.Builder(DeleteUnwantedFilesWorker::class.java, 2, TimeUnit.DAYS).build()
        // KEEP with the class name as the unique name leaves an already queued job untouched, so
        // calling this on every onCreate does not restart the two-day period.
        WorkManager.getInstance().enqueueUniquePeriodicWork(DeleteUnwantedFilesWorker::class.java.name, ExistingPeriodicWorkPolicy.KEEP, deleteUnwanted)
    }

    /**
     * Ends in one of two outcomes: the custom-ad pager is shown, or it is hidden and fbBannerAd
     * runs instead. The fallback happens on a network error, on an empty banners array, or on an
     * exception while building the request.
     */
    private fun getCustomAds() {
        try {
            val imgList = ArrayList<String>()
            val linkList = ArrayList<String>()
            KotNetworking.get("https://ads.example/api/whatsdelete/custom-ads")
                .setTag(this)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject { response: JSONObject?, error: KotError? ->
                    if (error != null) {
                        Log.d("RESPONSE", error.toString())
                        customAdsPager.visibility = View.GONE
                        fbBannerAd()
                    } else {
                        Log.d("RESPONSE", response.toString())
                        // The expected response shape is result.data.banners, an array of objects
                        // that each carry image and link strings.
                        val banners = response!!.getJSONObject("result").getJSONObject("data").getJSONArray("banners")
                        Log.d("CUSTOM_AD_BANNERS", banners.length().toString())
                        if (banners.length() > 0) {
                            // The two lists grow in step, so index i of imgList pairs with index i
                            // of linkList inside ImagesAdapter.
                            for (i in (0 until banners.length())) {
                                val image = banners.getJSONObject(i).getString("image")
                                val link = banners.getJSONObject(i).getString("link")
                                imgList.add(image)
                                linkList.add(link)
                                if (imgList.size != 0 && linkList.size != 0) {
                                    customAdsPager.adapter = ImagesAdapter(this@MainActivity, imgList, linkList)
                                    // Advances every 5000 ms to the right, with cycle making it
                                    // wrap from the last image back to the first.
                                    customAdsPager.setInterval(5000)
                                    customAdsPager.direction = AutoScrollViewPager.Direction.RIGHT
                                    customAdsPager.cycle = true
                                    customAdsPager.borderAnimation = true
                                    customAdsPager.setSlideBorderMode(AutoScrollViewPager.SlideBorderMode.TO_PARENT)
                                    customAdsPager.startAutoScroll()
                                    customAdsPager.visibility = View.VISIBLE
                                } else {
                                    customAdsPager.visibility = View.GONE
                                    fbBannerAd()
                                }
                            }
                        } else {
                            customAdsPager.visibility = View.GONE
                            fbBannerAd()
                        }
                    }
                }
        } catch (e: Exception) {
            customAdsPager.visibility = View.GONE
            fbBannerAd()
            e.printStackTrace()
        }
    }

    private fun fbBannerAd() {
        // Requests a banner into bannerAdContainerMain and makes the container visible straight
        // away, before the ad has loaded.
        val bannerAd = BannerFacebookAdUtil(this)
        bannerAd.requestAd(bannerAdContainerMain)
        bannerAdContainerMain.visibility = View.VISIBLE
    }

    private fun getAdsStatus() {
        KotNetworking.get("https://ads.example/api/whatsdelete/ads-status")
            .setTag(this)
            .setPriority(Priority.IMMEDIATE)
            .build()
            .getAsJSONObject { response: JSONObject?, error: KotError? ->
                if (error != null) {
                    Log.d("RESPONSE", error.toString())
                } else {
                    Log.d("RESPONSE", response.toString())
                    // The status is stored as an int under IS_ADS_ENABLED; on an error nothing is
                    // written, so the previous value stays.
                    val status = response!!.getJSONObject("result").getInt("status")
                    Log.d("AD_STATUS", status.toString())
                    sharedPref["IS_ADS_ENABLED"] = status
                }
            }
    }

    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(this@MainActivity, R.style.AlertDialogTheme)
        val database = AppDatabase(this@MainActivity)
        builder.setMessage("Are you sure you want to DELETE ALL THE MESSAGES? Once deleted it can't be recovered, please be cautious before continuing.")
            .setCancelable(false)
            .setPositiveButton("Yes, Delete") { dialog, id ->
                Thread {
                    // The Room delete runs off the main thread, where Room refuses queries by
                    // default; only the toast and the fragment refresh go back to the UI thread.
                    database.NotificationDao().deleteAllMessages()
                    runOnUiThread {
                        Toast.makeText(this@MainActivity, "All Messages Deleted!", Toast.LENGTH_SHORT).show()
                        notifyToFragment()
                    }
                }.start()
            }
            .setNegativeButton("Cancel") { dialog, id ->
                // Dismiss the dialog
                dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("Delete Messages")
        alert.show()
    }

    internal fun notifyToFragment() {
        try {
            val fragList = supportFragmentManager.fragments
            // Each fragment is cast to MessageFragment. Any other kind throws ClassCastException,
            // which the inner catch logs, so the remaining fragments are still notified.
            for (fg: Fragment in fragList) {
                try {
                    (fg as MessageFragment).allMessagesDeleted()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Replaces the default back handling: the activity never finishes here, only through the
        // exit dialog.
        showExitPopup()
    }

    private fun showExitPopup() {
        val builder = AlertDialog.Builder(this@MainActivity, R.style.AlertDialogTheme)
        builder.setMessage("Are you sure you want to close the app? Please click exit button to close app.")
            .setCancelable(false)
            .setPositiveButton("Exit") { dialog, id ->
                // 111 marks the interstitial shown before closing the app
                adUtil.requestAd(111)
            }
            .setNegativeButton("Cancel") { dialog, id ->
                // Dismiss the dialog
                dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("Exit App")
        alert.show()
    }

    /**
     * Called when the interstitial closes; only code 111 from the exit dialog ends the task with
     * finishAffinity, and other codes do nothing here.
     */
    override fun onFbAdvClosed(goTo: Int) {
        if (goTo == 111) {
            finishAffinity()
        }
    }

    /**
     * A failed load also exits for code 111, so the user can still leave when no ad is available.
     */
    override fun onFbAdFailedToLoad(goTo: Int) {
        if (goTo == 111) {
            finishAffinity()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.

        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this@MainActivity, SettingActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_delete -> {
                showDeleteDialog()
                // All three handled items consume the event; any other item goes to the
                // superclass.
                return true
            }
            R.id.action_info -> {
                val intent = Intent(this@MainActivity, HowWorksActivity::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun getWhatsAppStatuses() {
    }

}
