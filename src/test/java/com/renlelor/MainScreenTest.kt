/*
 * Drives the main screen under Robolectric and checks what a user sees and what it leaves behind:
 * its tabs, deleting all messages, the exit dialog, the ad fallback, the daily alarm, the periodic
 * clean-up work and the info screen. Each test starts from newProcess() in setUp, then launches
 * activities through the shared launch and idle helpers and asserts on views, preferences, the
 * database, scheduled alarms and started intents.
 */
package com.renlelor

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import com.facebook.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.renlelor.activity.HowWorksActivity
import com.renlelor.activity.IntroActivity
import com.renlelor.activity.MainActivity
import com.renlelor.adapter.ImagesAdapter
import com.renlelor.fragment.MediaFragment
import com.renlelor.fragment.MessageFragment
import com.renlelor.helper.DeleteUnwantedFilesWorker
import com.renlelor.roomDb.dbModel.NotificationMessage
import com.renlelor.service.AlarmReceiver
import com.renlelor.util.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = newProcess()

    private fun mainWithMedia() = launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("isMedia", true))

    /**
     * Presses a button of the newest AlertDialog, given as a DialogInterface.BUTTON_ constant,
     * then calls idle() so work posted by the click can run before the caller's assertions.
     */
    private fun clickDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun mainShowsFourTitledTabsAndIsMediaOpensMedia() {
        val main = mainWithMedia()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // The titles must come in this order, and a tab's pager index equals its position here, so
        // Media is index 2.
        assertEquals(listOf("Messages", "Deleted", "Media", "Status"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // The isMedia extra must select Media at index 2; the launch without it, checked last,
        // must stay on Messages at 0.
        assertEquals(2, pager.currentItem)
        // Instantiating on the real pager yields the fragments themselves: two MessageFragments
        // (all, then not all) followed by two MediaFragments (deleted, then not deleted).
        val pages = (0 until 4).map { pager.adapter!!.instantiateItem(pager, it) }
        assertEquals(listOf(true, false), pages.take(2).map { (it as MessageFragment).isAllMessages })
        assertEquals(listOf(true, false), pages.drop(2).map { (it as MediaFragment).isDeletedMedia })
        assertEquals(0, launch<MainActivity>().findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun deleteAllMessagesEmptiesTheTableAndShowsEmptyTexts() {
        // Seeds one row through the DAO before launch, so the screen opens with a message to
        // delete.
        inBackground { notifications().insert(NotificationMessage("Alice", "Hi", "com.whatsapp", 1L)) }
        val main = launch<MainActivity>()
        shadowOf(main).clickMenuItem(R.id.action_delete)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        // Waits for the toast the screen shows after deleting, so the table check below cannot run
        // ahead of the delete.
        idleUntil { ShadowToast.getTextOfLatestToast() == "All Messages Deleted!" }

        assertTrue(inBackground { notifications().getAll() }.isEmpty())
        // Both message tabs must show their own empty text, all messages first and then deleted
        // ones, in fragment order.
        val empties = main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>()
            .map { it.requireView().findViewById<TextView>(R.id.tvEmpty) }
        assertEquals(listOf(app.getString(R.string.empty_msgs), app.getString(R.string.empty_deleted)), empties.map { it.text.toString() })
        assertTrue(empties.all { it.visibility == View.VISIBLE })
    }

    @Test
    fun exitClosesTheAppWhenTheInterstitialFailsOrAdsAreSwitchedOff() {
        val main = launch<MainActivity>()
        // Back alone must not close the screen; it must first ask through a dialog.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // With no interstitial able to load here, confirming must still finish the activity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)

        // 0 is the value that switches ads off; BannerFacebookAdUtil reads the same key with 1 as
        // default.
        prefs().edit().putInt("IS_ADS_ENABLED", 0).commit()
        val noAds = launch<MainActivity>()
        noAds.onBackPressed()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(noAds.isFinishing)
    }

    @Test
    fun withoutAnAdServerTheCustomAdsCallFallsBackToTheBanner() {
        val main = launch<MainActivity>()
        val banner = main.findViewById<FrameLayout>(R.id.bannerAdContainerMain) as android.view.ViewGroup
        // Allows up to 30000 for the banner container to show, as the custom-ads request must fail
        // before the fallback.
        idleUntil(30000) { banner.visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.customAdsPager).visibility)
        // The fallback must add a Facebook AdView and must not write IS_ADS_ENABLED, so the
        // missing key keeps ads on.
        assertTrue(banner.getChildAt(0) is AdView)
        assertFalse(prefs().contains("IS_ADS_ENABLED"))
    }

    @Test
    fun aCustomAdPageOpensItsLink() {
        val main = launch<MainActivity>()
        // Only the link at index 0 matters here: the click opens links[0] whatever the image
        // shows.
        val adapter = ImagesAdapter(main, arrayListOf(File(ImageUtils.root, "ad.png").path), arrayListOf("https://shop.example/offer"))
        val page = adapter.instantiateItem(FrameLayout(main), 0) as View
        page.performClick()
        assertEquals("https://shop.example/offer", nextStarted()!!.dataString)
    }

    @Test
    fun dailyReminderIsSetOnceForSevenAndItsReceiverPostsANotificationThatOpensTheApp() {
        launch<MainActivity>()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single() fails on zero or several alarms, so the first launch must schedule exactly one.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The trigger time, read in the default time zone, must fall in hour 7, repeating every
        // INTERVAL_DAY.
        assertEquals(7, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.get(Calendar.HOUR_OF_DAY))
        assertTrue(prefs().getBoolean("IS_EVERY_DAY_SET", false))
        // With IS_EVERY_DAY_SET stored, a second launch must not add an alarm, leaving the count
        // at one.
        launch<MainActivity>()
        assertEquals(1, alarms.scheduledAlarms.size)

        // The alarm's PendingIntent must target AlarmReceiver; onReceive is then called with that
        // saved intent as the alarm would.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, fired.component!!.className)
        AlarmReceiver().onReceive(app, fired)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // Tapping the reminder must go through IntroActivity rather than straight to MainActivity.
        assertEquals(IntroActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun backupFolderIsDeletedByTheUniquePeriodicWork() {
        // A file in the backup folder before launch must be gone with its folder afterwards; the
        // unique work is named after the worker class, and a single entry shows it is enqueued
        // once.
        val backup = File(ImageUtils.backupPath, "IMG-1.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        launch<MainActivity>()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(DeleteUnwantedFilesWorker::class.java.name).get()
        assertEquals(1, work.size)
        assertFalse(backup.parentFile!!.exists())
    }

    @Test
    fun howItWorksOpensFromTheMenuAndUpClosesIt() {
        val main = launch<MainActivity>()
        // The info menu item must start HowWorksActivity; the test then launches it from the
        // recorded intent.
        shadowOf(main).clickMenuItem(R.id.action_info)
        val opened = nextStarted()!!
        assertEquals(HowWorksActivity::class.java.name, opened.component!!.className)
        val howWorks = launch<HowWorksActivity>(opened)
        assertEquals(app.getString(R.string.how_it_works), howWorks.supportActionBar!!.title)
        // Some text on the screen must mention notification access.
        assertTrue(howWorks.window.decorView.texts().any { it.contains("notification access") })
        // Up must close the screen like back.
        howWorks.onSupportNavigateUp()
        assertTrue(howWorks.isFinishing)
    }
}
