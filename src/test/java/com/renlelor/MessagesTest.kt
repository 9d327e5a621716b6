/*
 * Drives the notification listener service and the message screens under Robolectric to check how
 * chat notifications become stored rows and what the lists then show. Each test starts from
 * newProcess, so external storage, the database singleton and WorkManager are reset before
 * anything is built. post hands a built notification straight to the listener's
 * onNotificationPosted. Storing happens off the main thread, so tests poll with idleUntil and read
 * the database through inBackground. The UI tests seed the database first, launch MainActivity,
 * select a tab and read rows only once its adapter has items.
 */
package com.renlelor

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Process
import android.service.notification.StatusBarNotification
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renlelor.activity.ChatDetailActivity
import com.renlelor.activity.MainActivity
import com.renlelor.fragment.MessageFragment
import com.renlelor.roomDb.dbModel.NotificationMessage
import com.renlelor.service.NotificationListener
import com.renlelor.util.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    /**
     * Built in setUp after the reset. post feeds it notifications directly, never through the
     * system's notification manager.
     */
    private lateinit var listener: NotificationListener

    @Before
    fun setUp() {
        // Must come first: the service built next and every database read in the test then see
        // cleared storage and an unset AppDatabase instance.
        newProcess()
        listener = Robolectric.buildService(NotificationListener::class.java).create().get()
    }

    /**
     * These are the notices the app itself posts, read from Robolectric's shadow manager. The
     * listener's input never shows up here, because post calls the service directly.
     */
    private val posted get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** A notification as the chat app posts it for one message. */
    private fun post(title: String, text: String, time: Long, pkg: String = "com.whatsapp", flags: Int = 0) {
        // The red 8x8 large icon gives the listener a sender picture to save, which the first test
        // then finds as a non-empty file.
        val notification = Notification.Builder(app, "messages")
            .setSmallIcon(R.drawable.ic_message)
            .setContentTitle(title)
            .setContentText(text)
            .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
            .build()
        // Extra flags such as FLAG_GROUP_SUMMARY are ORed in after build, so callers can mark a
        // group summary without another builder call.
        notification.flags = notification.flags or flags
        // The package is used twice and the id is always 1. The last argument is the post time,
        // which the first test expects back as the stored date (1000 and 2000).
        listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, time))
    }

    /**
     * MainActivity holds two MessageFragment instances told apart by isAllMessages. single throws
     * unless exactly one of the wanted kind exists, so the tab has to be shown first.
     */
    private fun messageList(main: MainActivity, all: Boolean): RecyclerView =
        main.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().single { it.isAllMessages == all }
            .requireView().findViewById(R.id.recyclerView)

    /**
     * Tab 0 is all messages and tab 1 the deleted ones. Each visible row becomes a pair of its
     * name and description texts, e.g. ["Alice", "A2"].
     */
    private fun messageTab(main: MainActivity, all: Boolean): List<List<String>> {
        main.showTab(if (all) 0 else 1)
        val list = messageList(main, all)
        // Waits only for a non-empty adapter. An empty tab would make idleUntil throw after its
        // 10-second default, so this helper cannot check for no rows.
        idleUntil { list.adapter!!.itemCount > 0 }
        return rows(list).map { row -> listOf(R.id.chat_name_txt, R.id.chat_description).map { row.findViewById<TextView>(it).text.toString() } }
    }

    @Test
    fun chatNotificationsAreStoredWithTheirSenderPicture() {
        // With this preference on, the test ends by expecting one app notice per stored message
        // (two). Without it, the next test expects none.
        prefs().edit().putBoolean("CHAT_NOTIFICATION", true).commit()
        post("Alice", "Hi", 1000L)
        // A second package name is also expected to be stored, keeping its own package on the row.
        post("Bob", "Hello", 2000L, pkg = "com.whatsapp.w4b")
        // Inserts land on a background thread, so the test polls until both rows exist instead of
        // reading once.
        idleUntil { inBackground { notifications().getAll() }.size == 2 }

        val stored = inBackground { notifications().getAll() }
        assertEquals(listOf("Alice", "Bob"), stored.map { it.title })
        assertEquals(listOf("Hi", "Hello"), stored.map { it.content })
        assertEquals(listOf("com.whatsapp", "com.whatsapp.w4b"), stored.map { it.packageName })
        assertEquals(listOf(1000L, 2000L), stored.map { it.date })
        // The picture is expected under ProfilePic, named by the title, in storage that newProcess
        // emptied, so a non-empty file must have been written in this test.
        assertTrue(File(ImageUtils.root, "ProfilePic/Alice.jpg").length() > 0)
        idleUntil { posted.size == 2 }
    }

    @Test
    fun otherAppsGroupSummariesAndRepeatsAreNotStoredAndNoNoticeByDefault() {
        // Of five posts only two should be stored. The same title and text again at 1500, the post
        // from an unlisted package and the group summary are all dropped, while the later "Last"
        // is kept.
        post("Alice", "Hi", 1000L)
        post("Alice", "Hi", 1500L)
        post("Carol", "Ignored", 1600L, pkg = "com.example.chat")
        post("Alice", "2 new messages", 1700L, flags = Notification.FLAG_GROUP_SUMMARY)
        post("Alice", "Last", 1800L)
        idleUntil { inBackground { notifications().getAll() }.size == 2 }
        // Reaching two rows does not prove no third insert or notice is still coming, so the sleep
        // gives a stray one time to land before the checks.
        Thread.sleep(200)

        assertEquals(listOf("Hi", "Last"), inBackground { notifications().getAll() }.map { it.content })
        // CHAT_NOTIFICATION is unset in this test, so no notice may be posted.
        assertTrue(posted.isEmpty())
    }

    @Test
    fun deletionNoticeMarksTheChatsLastMessageDeletedAndNotifies() {
        post("Alice", "First", 1000L)
        post("Alice", "Secret", 2000L)
        // Posting the listener's own DELETED_NOTICE is expected to mark the chat's newest stored
        // message ("Secret") as deleted rather than add a row, so the count stays 2.
        post("Alice", NotificationListener.DELETED_NOTICE, 3000L)
        idleUntil { inBackground { notifications().getDeletedMsg(true) }.isNotEmpty() }

        assertEquals(listOf("Secret"), inBackground { notifications().getDeletedMsg(true) }.map { it.content })
        assertEquals(2, inBackground { notifications().getAll() }.size)
        // DELETE_NOTIFICATION is never set here, yet a notice is expected, so its unset value
        // counts as on. The notice carries the deleted text and has the sender in its title.
        idleUntil { posted.size == 1 }
        assertEquals("Secret", posted.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(posted.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Alice"))
    }

    @Test
    fun deletionNoticeNotifiesNothingWhenSwitchedOff() {
        // Turning the notice off must not stop the marking: the wait below still expects a deleted
        // row.
        prefs().edit().putBoolean("DELETE_NOTIFICATION", false).commit()
        post("Alice", "Secret", 2000L)
        post("Alice", NotificationListener.DELETED_NOTICE, 3000L)
        idleUntil { inBackground { notifications().getDeletedMsg(true) }.isNotEmpty() }
        // Gives a wrongly queued notice time to appear before checking that none was posted.
        Thread.sleep(200)
        assertTrue(posted.isEmpty())
    }

    /**
     * Refreshes the list as a pull does: the host runs the spinner's animation without the view's
     * end callback, so the refresh listener that the pull ends in is called here.
     */
    private fun pullToRefresh(list: RecyclerView) {
        val refresh = list.parent as SwipeRefreshLayout
        refresh.isRefreshing = true
        // SwipeRefreshLayout keeps its refresh listener in a private field with no getter, so it
        // is read by reflection. A renamed field in the library would break this helper.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload is taken as done once the fragment sets isRefreshing back to false.
        idleUntil { !refresh.isRefreshing }
    }

    @Test
    fun messagesTabShowsOneRowPerChatWithItsNewestMessageAndItsOwnPicture() {
        // The dates are 1, 2 and 3, and the first sender has two messages. The expected result is
        // one row per chat with its newest text, newest chat first: A2 (date 3) before B1 (date
        // 2).
        inBackground {
            notifications().insert(NotificationMessage("Alice", "A1", "com.whatsapp", 1L))
            notifications().insert(NotificationMessage("Bob", "B1", "com.whatsapp", 2L))
            notifications().insert(NotificationMessage("Alice", "A2", "com.whatsapp", 3L))
        }
        // Only the first sender gets a stored 8x8 picture. The other has none, so the width checks
        // below can tell the two rows' pictures apart.
        File(ImageUtils.root, "ProfilePic/Alice.jpg").apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        val main = launch<MainActivity>()
        assertEquals(listOf(listOf("Alice", "A2"), listOf("Bob", "B1")), messageTab(main, all = true))

        // Bob writes again: after a refresh his chat is on top, in the row view that showed Alice.
        inBackground { notifications().insert(NotificationMessage("Bob", "B2", "com.whatsapp", 4L)) }
        val list = messageList(main, all = true)
        // B2 has date 4, so after the reload the second sender's chat should lead.
        pullToRefresh(list)
        val shown = rows(list)
        assertEquals(listOf("Bob", "Alice"), shown.map { it.findViewById<TextView>(R.id.chat_name_txt).text.toString() })
        val pictureWidths = shown.map { (it.findViewById<ImageView>(R.id.icon).drawable as BitmapDrawable).bitmap.width }
        // The row now on top reuses the view that held the 8x8 picture. A width other than 8 shows
        // the old bitmap was replaced, not kept.
        assertTrue(pictureWidths[0] != 8)
        assertEquals(8, pictureWidths[1])
    }

    @Test
    fun leavingTheMainScreenWhileItsChatsLoadDoesNotCrash() {
        inBackground { notifications().insert(NotificationMessage("Alice", "A1", "com.whatsapp", 1L)) }
        // The loads wait, as behind a slow database, until the user has left the screen.
        val slow = CountDownLatch(1)
        // This blocking task goes onto the serial executor before the activity starts, so every
        // load the activity queues there waits behind it.
        AsyncTask.SERIAL_EXECUTOR.execute { slow.await() }
        // Runs the whole lifecycle to destroy while those loads are still held back.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        slow.countDown()
        // The serial executor runs tasks one at a time in order, so this marker runs only after
        // the released loads. Awaiting it means their work has finished.
        val loaded = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { loaded.countDown() }
        loaded.await()
        // Runs whatever the finished loads posted back to the main looper against the destroyed
        // activity. The test passes if nothing throws.
        idle()
    }

    @Test
    fun deletedTabShowsOnlyChatsWithDeletedMessages() {
        inBackground {
            // The fifth argument flags a message as deleted. Only the first chat has one, so the
            // deleted tab should list that chat alone.
            notifications().insert(NotificationMessage("Alice", "A1", "com.whatsapp", 1L, true))
            notifications().insert(NotificationMessage("Bob", "B1", "com.whatsapp", 2L))
        }
        val main = launch<MainActivity>()
        assertEquals(listOf(listOf("Alice", "A1")), messageTab(main, all = false))
    }

    @Test
    fun tappingAChatOpensAllItsMessagesNewestFirstWithDeletedOnesInCrimson() {
        // The first chat ends with 25 messages. A1 (date 1) is kept and A2 (date 2) is deleted. A3
        // to A25 get dates 4 to 26, and those numbered below 22 are deleted, so A3 to A21 are
        // deleted and A22 to A25 are not.
        inBackground {
            notifications().insert(NotificationMessage("Alice", "A1", "com.whatsapp", 1L))
            notifications().insert(NotificationMessage("Alice", "A2", "com.whatsapp", 2L, true))
            notifications().insert(NotificationMessage("Bob", "B1", "com.whatsapp", 3L))
            (3..25).forEach { notifications().insert(NotificationMessage("Alice", "A$it", "com.whatsapp", it + 1L, it < 22)) }
        }
        val main = launch<MainActivity>()
        messageTab(main, all = true)
        val list = messageList(main, all = true)
        rows(list).first { it.findViewById<TextView>(R.id.chat_name_txt).text == "Alice" }.performClick()

        // Robolectric only records the started intent, so the detail screen is launched by hand
        // from it.
        val detail = launch<ChatDetailActivity>(nextStarted())
        assertEquals("Alice", detail.supportActionBar!!.title)
        val chat = detail.findViewById<RecyclerView>(R.id.recyclerView)
        // 25 means every message of the tapped chat (A1, A2, A3 to A25) and none of the other
        // chat's.
        idleUntil { chat.adapter!!.itemCount == 25 }
        val crimson = ContextCompat.getColor(app, R.color.Crimson)
        val top = rows(chat).map { it.findViewById<TextView>(R.id.chat_description) }
        assertEquals(listOf("A25", "A24", "A23", "A22"), top.take(4).map { it.text.toString() })
        // An undeleted row's colour is taken as the reference rather than a fixed value.
        val normal = top[0].currentTextColor
        assertTrue(top.take(4).all { it.currentTextColor == normal } && normal != crimson)

        // Scrolled down, where the older messages were deleted, and back up: rows are reused.
        chat.scrollBy(0, 10000)
        val bottom = rows(chat).map { it.findViewById<TextView>(R.id.chat_description) }
        assertEquals(listOf("A2", "A1"), bottom.takeLast(2).map { it.text.toString() })
        assertEquals(listOf(crimson, normal), bottom.takeLast(2).map { it.currentTextColor })
        chat.scrollBy(0, -10000)
        // Back at the top, reused row views must have had their colour reset, not kept crimson
        // from the deleted rows they showed below.
        assertTrue(rows(chat).take(4).all { it.findViewById<TextView>(R.id.chat_description).currentTextColor == normal })
    }
}
