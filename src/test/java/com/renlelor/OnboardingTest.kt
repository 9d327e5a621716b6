/*
 * Walks the first-run path: the intro slides, the storage permission request and the dialog shown
 * when it is denied, the notification access screen, and the splash forward to MainActivity. Each
 * test starts from newProcess, drives one activity, and checks which activity it started next.
 * Robolectric keeps a queue of started intents, and nextStarted takes them off in order. The
 * isMedia extra is followed from the intro through the splash to the main screen.
 */
package com.renlelor

import android.content.ComponentName
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.nabinbhandari.android.permissions.PermissionsActivity
import com.renlelor.activity.IntroActivity
import com.renlelor.activity.MainActivity
import com.renlelor.activity.NotificationAccessActivity
import com.renlelor.activity.SplashScreen
import com.renlelor.service.NotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import android.content.DialogInterface

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() = newProcess()

    /**
     * Enables the app's listener the same way the system's secure setting records it, by the
     * flattened component name.
     */
    private fun allowNotificationAccess() = Settings.Secure.putString(
        app.contentResolver, "enabled_notification_listeners",
        ComponentName(app, NotificationListener::class.java).flattenToString()
    )

    /** Answers the permission request that the Finish button started. */
    private fun answerPermissionRequest(result: Int) {
        // The Finish step is expected to have started the permission library's activity. It is
        // built from that same intent, so it requests what the app asked for.
        val request = nextStarted()!!
        assertEquals(PermissionsActivity::class.java.name, request.component!!.className)
        val asking = Robolectric.buildActivity(PermissionsActivity::class.java, request).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        // On a grant, the shadow application gets the storage permissions first, so later
        // permission checks in the app see them as held.
        if (result == PackageManager.PERMISSION_GRANTED) grantStorage()
        // Every requested permission gets the same answer.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
    }

    @Test
    fun firstLaunchShowsThreeSlidesThenFinishAsksForStorageAndOpensNotificationAccess() {
        val intro = launch<IntroActivity>()
        val root = intro.window.decorView
        val pager = root.firstOf<ViewPager>()
        assertEquals(3, pager.adapter!!.count)
        assertTrue(root.texts().contains("Welcome to WhatsDelete"))

        val next = root.withText("Next") as Button
        // Two clicks reach the last of the three slides, where the button must read Finish. A
        // third click finishes.
        next.performClick()
        next.performClick()
        assertEquals("Finish", next.text)
        next.performClick()
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED)

        val opened = nextStarted()!!
        assertEquals(NotificationAccessActivity::class.java.name, opened.component!!.className)
        // The first run is expected to pass isMedia as false even though no extra was given. The
        // default of true makes a missing extra fail the check.
        assertEquals(false, opened.getBooleanExtra("isMedia", true))
        assertTrue(prefs().getBoolean("IS_ONCE_SETUP", false))
        assertTrue(intro.isFinishing)
    }

    @Test
    fun deniedStorageShowsTheRequiredDialogWhoseYesAsksAgain() {
        val intro = launch<IntroActivity>()
        // Calls the finish hook directly rather than clicking through the slides.
        intro.onFinishButtonPressed()
        answerPermissionRequest(PackageManager.PERMISSION_DENIED)

        assertEquals("Please grant storage permission for app to work smoothly", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Storage Permission Required", shadowOf(dialog).title)
        // Yes is expected to start the permission request again, while the intro stays open and
        // setup stays unmarked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(PermissionsActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(!intro.isFinishing && !prefs().getBoolean("IS_ONCE_SETUP", false))
    }

    @Test
    fun laterLaunchSkipsTheSlidesAndPassesIsMedia() {
        // With setup done, storage granted and access allowed, the intro is expected to skip the
        // slides and go straight to the splash.
        prefs().edit().putBoolean("IS_ONCE_SETUP", true).commit()
        grantStorage()
        allowNotificationAccess()
        val intro = launch<IntroActivity>(Intent(app, IntroActivity::class.java).putExtra("isMedia", true))

        val opened = nextStarted()!!
        assertEquals(SplashScreen::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("isMedia", false))
        assertTrue(intro.isFinishing)
    }

    @Test
    fun notificationAccessAllowOpensSettingsAndReturningWithAccessGoesToSplash() {
        val controller = Robolectric.buildActivity(NotificationAccessActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.allow).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted()!!.action)

        allowNotificationAccess()
        // Pausing and then resuming is the return from the settings screen. Resume is where access
        // is expected to be checked again.
        controller.pause().resume()
        assertEquals(SplashScreen::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun splashForwardsToMainKeepingIsMedia() {
        val splash = launch<SplashScreen>(Intent(app, SplashScreen::class.java).putExtra("isMedia", true))
        val opened = nextStarted()!!
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("isMedia", false))
        assertTrue(splash.isFinishing)
    }
}
