/*
 * Checks the media side of the app: backing up and recovering chat media through
 * NotificationListener's folder watchers, the recovered-media notice and where a tap on it leads,
 * the deleted-media and status tabs, the full-screen viewers and saving images. Files are made
 * with file(), which writes each file's own name as its content and sets its modified time, so a
 * copy can be traced by its text and lists can be ordered by age. Tests reach the two media tabs
 * through mediaTab and act on rows and on the tile pop-up menu through the helpers here.
 */
package com.renlelor

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import android.webkit.MimeTypeMap
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renlelor.activity.FullScreenMediaActivity
import com.renlelor.activity.FullScreenMediaPagerActivity
import com.renlelor.activity.IntroActivity
import com.renlelor.activity.MainActivity
import com.renlelor.activity.SplashScreen
import com.renlelor.fragment.MediaFragment
import com.renlelor.service.AlarmReceiver
import com.renlelor.service.NotificationListener
import com.renlelor.util.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import android.content.ComponentName
import android.provider.Settings

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    /**
     * Recovered files land in this folder under ImageUtils.root.
     */
    private val deletedFolder get() = File(ImageUtils.root, "Deleted")
    /**
     * A getter, so each read returns the notifications posted up to that moment, which lets polls
     * see new ones.
     */
    private val posted get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun setUp() {
        newProcess()
    }

    /**
     * The modified time defaults to 1000 ms; tests pass their own times where order matters.
     */
    private fun file(folder: File, name: String, modified: Long = 1000L) =
        File(folder, name).apply { parentFile!!.mkdirs(); writeText(name); setLastModified(modified) }

    /**
     * Tab 2 holds deleted media and tab 3 the status list; single() fails unless exactly one
     * MediaFragment has the wanted isDeletedMedia.
     */
    private fun mediaTab(main: MainActivity, deleted: Boolean): RecyclerView =
        main.apply { showTab(if (deleted) 2 else 3) }.supportFragmentManager.fragments.filterIsInstance<MediaFragment>().single { it.isDeletedMedia == deleted }
            .requireView().findViewById(R.id.recyclerView)

    /** Picks an entry of the tile's pop-up menu, which shows in a window of its own. */
    private fun pickFromTileMenu(main: MainActivity, tile: View, title: String) {
        tile.findViewById<View>(R.id.moreOption).performClick()
        idle()
        // The pop-up is the last view added to the activity's window manager, and its ListView
        // holds the menu titles.
        val menu = Shadow.extract<ShadowWindowManagerImpl>(main.windowManager).views.last().firstOf<ListView>()
        // Finds the entry by its title text; first() throws if no entry has it.
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == title }
        menu.performItemClick(null, position, 0)
        idle()
    }

    @Test
    fun mediaFoldersAreBackedUpAndADeletedFileIsRecoveredWithANotice() {
        // The folder must exist before the service is created, as NotificationListener watches
        // only folders that are already there.
        val images = File(ImageUtils.WP_IMAGE_PATH).apply { mkdirs() }
        val controller = Robolectric.buildService(NotificationListener::class.java).create()
        // The chat app moves a finished download into its folder.
        val media = File(images, "IMG-1.jpg")
        // Writing outside and renaming in gives the watcher a MOVED_TO event for a complete file,
        // which MediaObserver backs up.
        file(File(ImageUtils.root), "IMG-1.part").renameTo(media)
        val backup = File(ImageUtils.backupPath, "IMG-1.jpg")
        // The backup under the final name must hold the .part file's text, proving the renamed
        // file was the one copied.
        idleUntil { backup.exists() && backup.readText() == "IMG-1.part" }

        // Deleting the original fires DELETE, so MediaObserver recovers it into the Deleted folder
        // and a Media Recovered notice is posted; the backup must be gone afterwards.
        media.delete()
        val recovered = File(deletedFolder, "IMG-1.jpg")
        idleUntil { posted.isNotEmpty() }
        assertEquals("IMG-1.part", recovered.readText())
        assertFalse(backup.exists())
        assertEquals("Media Recovered", posted.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        controller.destroy()
    }

    @Test
    fun tappingAMediaRecoveredNoticeOpensTheMediaTabAfterALaterNotice() {
        // The daily reminder comes later; a notice that draws the same id replaces the earlier one.
        do {
            (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            // cancelAll at the top of each round means the loop ends only when the recovery notice
            // and the reminder are posted with different ids.
            file(File(ImageUtils.backupPath), "IMG-2.jpg")
            // Calls the recovery path directly with the same arguments MediaObserver passes on
            // DELETE and MOVED_FROM.
            ImageUtils.copyFile("IMG-2.jpg", 512, File(ImageUtils.WP_IMAGE_PATH, "IMG-2.jpg").path)
            AlarmReceiver().onReceive(app, Intent())
        } while (posted.size < 2)
        val recovered = posted.single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Media Recovered" }
        // The recovery notice's tap intent is replayed below as a user tap would send it.
        val tap = shadowOf(recovered.contentIntent).savedIntent

        // With setup marked done, storage granted and the listener enabled, IntroActivity must
        // pass the tap on to SplashScreen.
        prefs().edit().putBoolean("IS_ONCE_SETUP", true).commit()
        grantStorage()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationListener::class.java).flattenToString())
        launch<IntroActivity>(tap)
        val splash = nextStarted()!!
        assertEquals(SplashScreen::class.java.name, splash.component!!.className)
        launch<SplashScreen>(splash)
        // SplashScreen forwards isMedia, so MainActivity must open on the Media tab, index 2.
        val main = launch<MainActivity>(nextStarted())
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun mediaTabListsRecoveredFilesNewestFirstAndTapOpensEachInItsViewer() {
        // Robolectric's MIME map needs pdf registered for the viewer intent to carry
        // application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // Modified times 1000, 2000 and 3000 ms make c.pdf newest, so rows must run pdf, mp4, jpg.
        val image = file(deletedFolder, "a.jpg", 1000L)
        val video = file(deletedFolder, "b.mp4", 2000L)
        val document = file(deletedFolder, "c.pdf", 3000L)
        val list = mediaTab(launch(), deleted = true)
        val tiles = rows(list)
        assertEquals(3, tiles.size)
        assertEquals("PDF File", tiles[0].findViewById<TextView>(R.id.tvDocument).text)
        assertEquals(View.VISIBLE, tiles[1].findViewById<View>(R.id.icVideo).visibility)

        tiles[0].performClick()
        val viewer = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        // The document opens through a content URI under com.renlelor.provider/external_files
        // whose path is the file's path relative to external storage.
        assertEquals("content://com.renlelor.provider/external_files/" + document.relativeTo(Environment.getExternalStorageDirectory()).path, viewer.dataString)

        tiles[1].performClick()
        val player = nextStarted()!!
        // A video opens in FullScreenMediaActivity with its path alone; an image opens the pager
        // with the whole list in display order, non-images included.
        assertEquals(FullScreenMediaActivity::class.java.name, player.component!!.className)
        assertEquals(video.absolutePath, player.getStringExtra("filePath"))

        tiles[2].performClick()
        val pager = nextStarted()!!
        assertEquals(FullScreenMediaPagerActivity::class.java.name, pager.component!!.className)
        assertEquals(image.absolutePath, pager.getStringExtra("filePath"))
        assertEquals(listOf(document, video, image).map { it.absolutePath }, pager.getStringArrayListExtra("dataList"))
    }

    @Test
    fun apkTileOpensTheInstaller() {
        file(deletedFolder, "app.apk")
        rows(mediaTab(launch(), deleted = true)).single().performClick()
        val installer = nextStarted()!!
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The installer intent must grant read access to its URI.
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun tileMenuSharesAndDeletingTheLastFileShowsTheEmptyText() {
        val image = file(deletedFolder, "a.jpg")
        val main = launch<MainActivity>()
        val list = mediaTab(main, deleted = true)

        pickFromTileMenu(main, rows(list).single(), "Share")
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)

        pickFromTileMenu(main, rows(list).single(), "Delete")
        assertFalse(image.exists())
        assertEquals(0, list.adapter!!.itemCount)
        // The empty text sits two levels above the list in the fragment's layout.
        val empty = (list.parent.parent as View).findViewById<TextView>(R.id.tvEmpty)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.empty_media), empty.text)
    }

    @Test
    fun statusTabListsImagesAndVideosOfBothChatApps() {
        val storage = Environment.getExternalStorageDirectory()
        file(File(storage, "WhatsApp/Media/.Statuses"), "s1.jpg")
        file(File(storage, "WhatsApp/Media/.Statuses"), "s2.mp4")
        file(File(storage, "WhatsApp/Media/.Statuses"), "note.txt")
        // A folder named like an image and the .txt file must both be left out, leaving three
        // items with the business app's status.
        File(storage, "WhatsApp/Media/.Statuses/folder.jpg").mkdirs()
        file(File(storage, "WhatsApp Business/Media/.Statuses"), "b1.jpg")
        val list = mediaTab(launch(), deleted = false)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(3, rows(list).size)
    }

    @Test
    fun fullScreenShowsAnImageDownloadsItIntoTheChatAppSharesAndCloses() {
        val image = file(deletedFolder, "a.jpg")
        val screen = launch<FullScreenMediaActivity>(Intent(app, FullScreenMediaActivity::class.java).putExtra("filePath", image.absolutePath))
        // An image path must show the zoom view and hide the video view.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_zoom_view).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.videoView).visibility)

        screen.findViewById<View>(R.id.ivDownload).performClick()
        // Download must copy the file under the same name into the chat app's images folder; the
        // content check proves the copy.
        assertEquals("a.jpg", File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images/a.jpg").readText())
        assertEquals(app.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.ivShare).performClick()
        assertEquals(Intent.ACTION_SEND, nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        screen.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun fullScreenClosesWithAToastOnAMissingPathOrAFileItCannotShow() {
        // With no filePath the screen must toast and close at once; a pdf it cannot show must
        // close it too.
        val missing = launch<FullScreenMediaActivity>()
        assertTrue(missing.isFinishing)
        assertEquals(app.getString(R.string.error_something_wrong), ShadowToast.getTextOfLatestToast())
        val document = file(deletedFolder, "c.pdf")
        assertTrue(launch<FullScreenMediaActivity>(Intent(app, FullScreenMediaActivity::class.java).putExtra("filePath", document.path)).isFinishing)
    }

    @Test
    fun imagesSavedWithinOneMinuteAreAllKept() {
        val image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Four saves in quick succession must leave two .jpg files in root and two MI_ files in
        // filesDir, so no save overwrites another.
        repeat(2) { ImageUtils.storeImage(app, image); ImageUtils.storeStatus(app, image) }
        assertEquals(2, File(ImageUtils.root).listFiles()!!.count { it.name.endsWith(".jpg") })
        assertEquals(2, app.filesDir.listFiles()!!.count { it.name.startsWith("MI_") })
    }

    @Test
    fun imagePagerShowsOnlyImagesOpensAtTheTappedOneAndDownloadsIt() {
        // The video comes first, so the image-only pager has two pages and b.jpg, third in the
        // list, is page 1.
        val paths = arrayListOf(file(deletedFolder, "clip.mp4"), file(deletedFolder, "a.jpg"), file(deletedFolder, "b.jpg")).map { it.absolutePath }
        val pager = launch<FullScreenMediaPagerActivity>(Intent(app, FullScreenMediaPagerActivity::class.java)
            .putExtra("filePath", paths[2]).putStringArrayListExtra("dataList", ArrayList(paths)))
        val viewPager = pager.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, viewPager.adapter!!.count)
        // Each poll also advances the looper clock by 100 ms, so a delayed page change can run.
        idleUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); viewPager.currentItem == 1 }

        // Download must save the current page, b.jpg, and not the other image.
        pager.findViewById<View>(R.id.ivDownload).performClick()
        assertTrue(File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images/b.jpg").exists())
        assertFalse(File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images/a.jpg").exists())
    }
}
