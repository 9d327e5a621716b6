package com.renlelor

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renlelor.activity.MainActivity
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.renlelor.roomDb.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs() = app.getSharedPreferences("whatsdelete", Context.MODE_PRIVATE)

/** One external storage for the whole run, as a device keeps it; ImageUtils reads it once. */
private val storage: File by lazy { Files.createTempDirectory("storage").toFile() }

/**
 * What a new app process starts with: empty external storage, no database opened yet, and a
 * WorkManager of its own (in memory, running work at once), as a device's startup provider would
 * give it.
 */
fun newProcess() {
    storage.listFiles()!!.forEach { it.deleteRecursively() }
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val now = Executor { it.run() }
    val config = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(now), true))
}

/** Room refuses the main thread, which is the test's own: database calls run on a worker. */
fun <T> inBackground(block: () -> T): T {
    val worker = Executors.newSingleThreadExecutor()
    try {
        return worker.submit(Callable(block)).get()
    } finally {
        worker.shutdown()
    }
}

fun notifications() = AppDatabase(app).NotificationDao()

fun grantStorage() = shadowOf(app).grantPermissions(
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [condition] holds; background threads get the time they need. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "not reached in ${timeoutMs}ms" }
        Thread.sleep(10)
    }
}

inline fun <reified T : Activity> launch(intent: Intent? = null): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** The rows a RecyclerView shows on screen, as the activity's window lays them out. */
fun rows(list: RecyclerView): List<View> {
    idle()
    return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.getGlobalVisibleRect(Rect()) }
}

/** Taps the main screen's tab at [index], as a user does, and lets the pager settle on it. */
fun MainActivity.showTab(index: Int) {
    findViewById<TabLayout>(R.id.tabs).getTabAt(index)!!.select()
    // The host draws no frames of its own, and the pager scrolls only as frames are drawn.
    val screen = window.decorView
    val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
    repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        screen.draw(canvas)
    }
}

fun View.withText(text: String): View = ArrayList<View>().also {
    findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
}.first()

fun View.all(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

inline fun <reified T : View> View.firstOf(): T = all().filterIsInstance<T>().first()

fun View.texts(): List<String> = all().filterIsInstance<TextView>().map { it.text.toString() }
