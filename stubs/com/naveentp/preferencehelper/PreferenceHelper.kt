// Replacement for the PreferenceHelper library (not served by any registry here), written from
// the app's calls: named SharedPreferences and an indexed setter for them.
package com.naveentp.preferencehelper

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {

    fun customPref(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

/**
 * Stores [value] under [key] with the putter of its type; any other type is refused.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
    editor.apply()
}
