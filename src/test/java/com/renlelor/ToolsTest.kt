/*
 * Checks the settings and tool screens: the preference switches, the screen each tile or item
 * opens, the intents sent to the chat app, quick replies stored through Room, and the banner
 * container. Sent intents are read from Robolectric's record of started activities. withoutChatApp
 * turns on activity checking, so a start with no matching activity fails as it would on a device.
 * That lets the same screen be checked first for success and then for the error toast.
 */
package com.renlelor

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.renlelor.activity.AdvancedOptionActivity
import com.renlelor.activity.EmptyMsgActivity
import com.renlelor.activity.HowWorksActivity
import com.renlelor.activity.QuickReplyActivity
import com.renlelor.activity.SettingActivity
import com.renlelor.activity.UnSaveMsgActivity
import com.renlelor.roomDb.AppDatabase
import com.renlelor.roomDb.dbModel.QuickReply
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

@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    @Before
    fun setUp() = newProcess()

    /**
     * Resolved from the app's resources, so the checks follow whatever text is in use.
     */
    private val somethingWrong get() = app.getString(R.string.error_something_wrong)

    /** No chat app is installed here: sending to it fails as on a phone without it. */
    private fun withoutChatApp() = shadowOf(app).checkActivities(true)

    @Test
    fun settingsKeepTheSwitchesAndOpenTheirScreens() {
        val settings = launch<SettingActivity>()
        val switches = listOf(R.id.swChat, R.id.swDeleted, R.id.swMedia).map { settings.findViewById<SwitchCompat>(it) }
        // Expected defaults: the chat notice off, the deleted and media notices on.
        assertEquals(listOf(false, true, true), switches.map { it.isChecked })
        switches.forEach { it.performClick() }
        // Each key is read with the opposite of its expected value as the default (true unless the
        // key starts with CHAT). A click that wrote nothing would therefore fail the check.
        assertEquals(listOf(true, false, false), listOf("CHAT_NOTIFICATION", "DELETE_NOTIFICATION", "MEDIA_NOTIFICATION").map { prefs().getBoolean(it, !it.startsWith("CHAT")) })

        settings.findViewById<View>(R.id.howItWorks).performClick()
        assertEquals(HowWorksActivity::class.java.name, nextStarted()!!.component!!.className)
        settings.findViewById<View>(R.id.share).performClick()
        // Share is expected to start a chooser whose wrapped intent carries the text.
        assertTrue(nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.renlelor"))
        settings.findViewById<View>(R.id.suggestion).performClick()
        assertEquals(Uri.parse("mailto:"), nextStarted()!!.data)
        settings.findViewById<View>(R.id.reboot).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted()!!.action)
        settings.findViewById<View>(R.id.about).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun advancedFeatureTilesOpenTheirScreens() {
        val grid = launch<AdvancedOptionActivity>().findViewById<RecyclerView>(R.id.recyclerView)
        // Each tile click must start exactly one activity, or nextStarted gives null and the !!
        // throws.
        val opened = rows(grid).map { it.performClick(); nextStarted()!!.component!!.className }
        // Four tiles, and the first and last both open UnSaveMsgActivity.
        assertEquals(listOf(UnSaveMsgActivity::class, QuickReplyActivity::class, EmptyMsgActivity::class, UnSaveMsgActivity::class).map { it.java.name }, opened)
    }

    @Test
    fun unsavedNumberOpensTheChatAppOnCodeAndDigitsWithTheText() {
        val screen = launch<UnSaveMsgActivity>()
        assertEquals("+1", screen.findViewById<TextView>(R.id.ccp).text)
        // The formatting is expected to be stripped and the code put in front: "(555) 010-0" with
        // +1 becomes +15550100.
        screen.findViewById<EditText>(R.id.ed_phone).setText("(555) 010-0")
        screen.findViewById<EditText>(R.id.edMsg).setText("hello there")
        screen.findViewById<View>(R.id.btnSend).performClick()
        val chat = nextStarted()!!
        assertEquals("com.whatsapp", chat.`package`)
        assertEquals("+15550100", chat.data!!.getQueryParameter("phone"))
        assertEquals("hello there", chat.data!!.getQueryParameter("text"))
    }

    @Test
    fun unsavedNumberToastsWithoutTheChatApp() {
        withoutChatApp()
        // Send is clicked with nothing typed, and only the error toast is expected.
        launch<UnSaveMsgActivity>().findViewById<View>(R.id.btnSend).performClick()
        assertEquals(somethingWrong, ShadowToast.getTextOfLatestToast())
    }

    private fun replies(screen: QuickReplyActivity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Built-in replies keep the list non-empty even with no stored rows, which the empty-reply
        // test relies on.
        idleUntil { list.adapter!!.itemCount > 0 }
        return rows(list).map { (it as TextView).text.toString() }
    }

    @Test
    fun quickRepliesShowStoredOnesNewestFirstThenBuiltInsAndANewOneIsSavedOnTop() {
        inBackground { AppDatabase(app).QuickReplyDao().insertAll(QuickReply("Old"), QuickReply("Newer")) }
        val screen = launch<QuickReplyActivity>()
        // Stored replies come first, newest insert first (Newer, then Old), followed by the four
        // built-ins.
        assertEquals(listOf("Newer", "Old", "Hi", "Hello", "How are you", "Thanks"), replies(screen))

        screen.findViewById<View>(R.id.btnAddMsg).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edMsg).setText("On my way")
        dialog.findViewById<View>(R.id.btnSave).performClick()
        // The new reply is saved in the background, so the list is polled until it reaches the
        // top.
        idleUntil { replies(screen).first() == "On my way" }
        assertFalse(dialog.isShowing)
        // The table keeps insertion order. Only the screen shows it reversed.
        assertEquals(listOf("Old", "Newer", "On my way"), inBackground { AppDatabase(app).QuickReplyDao().getAll() }.map { it.textMsg })

        // Tapping the top row is expected to send its text to the chat app as ACTION_SEND.
        rows(screen.findViewById(R.id.recyclerView))[0].performClick()
        val sent = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("On my way", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun quickReplyAcceptsAnEmptyReplyAndToastsWithoutTheChatApp() {
        val screen = launch<QuickReplyActivity>()
        // Loads the list first, so the rows used below exist.
        replies(screen)
        screen.findViewById<View>(R.id.btnAddMsg).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSave).performClick()
        // Saving with the field left empty still stores a row with empty text.
        idleUntil { inBackground { AppDatabase(app).QuickReplyDao().getAll() }.isNotEmpty() }
        assertEquals("", inBackground { AppDatabase(app).QuickReplyDao().getAll() }.single().textMsg)

        withoutChatApp()
        // Row 0 is the empty stored reply, so row 1 is the first built-in.
        rows(screen.findViewById(R.id.recyclerView))[1].performClick()
        assertEquals(somethingWrong, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyMessageSendsABlankLookingTextThroughTheChatAppOrToasts() {
        val screen = launch<EmptyMsgActivity>()
        screen.findViewById<View>(R.id.btnSend).performClick()
        val sent = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("\u2800", sent.getStringExtra(Intent.EXTRA_TEXT))

        withoutChatApp()
        // The same button after withoutChatApp: the start fails and the error toast shows.
        screen.findViewById<View>(R.id.btnSend).performClick()
        assertEquals(somethingWrong, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bannerIsAddedOnlyWhileAdsAreEnabled() {
        // With the ads preference unset the container holds one view. Setting it to 0 leaves the
        // container empty.
        assertEquals(1, launch<HowWorksActivity>().findViewById<ViewGroup>(R.id.bannerAdContainer).childCount)
        prefs().edit().putInt("IS_ADS_ENABLED", 0).commit()
        assertEquals(0, launch<HowWorksActivity>().findViewById<ViewGroup>(R.id.bannerAdContainer).childCount)
    }
}
