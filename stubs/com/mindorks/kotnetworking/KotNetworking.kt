// Replacement for the KotNetworking library (not served by any registry here), written from the
// app's calls: an HTTP GET on a background thread whose body is parsed as a JSON object and
// handed to the callback on the main thread, or the error that stopped it.
package com.mindorks.kotnetworking

import android.content.Context
import android.os.Handler
import com.mindorks.kotnetworking.common.Priority
import com.mindorks.kotnetworking.error.KotError
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

object KotNetworking {

    internal val executor = Executors.newCachedThreadPool()
    internal lateinit var mainHandler: Handler

    fun initialize(context: Context) {
        mainHandler = Handler(context.mainLooper)
    }

    fun get(url: String) = GetRequestBuilder(url)
}

/**
 * Every request here runs at once on its own thread, so the tag and the priority change nothing.
 */
class GetRequestBuilder(private val url: String) {

    fun setTag(tag: Any) = this

    fun setPriority(priority: Priority) = this

    fun build() = KotRequest(url)
}

class KotRequest(private val url: String) {

    fun getAsJSONObject(callback: (JSONObject?, KotError?) -> Unit) {
        val handler = KotNetworking.mainHandler
        KotNetworking.executor.execute {
            val result = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    if (connection.responseCode !in 200..299) throw KotError("HTTP ${connection.responseCode} from $url")
                    JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e as? KotError ?: KotError(e.toString(), e)
            }
            handler.post {
                if (result is JSONObject) callback(result, null) else callback(null, result as KotError)
            }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 15000
    }
}
