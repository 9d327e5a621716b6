// Replacement for the Android permissions library (not served by any registry here), written from
// IntroActivity's calls: checks runtime permissions and, when some are missing, asks the user
// through PermissionsActivity and reports the answer to a PermissionHandler.
package com.nabinbhandari.android.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.util.ArrayList

object Permissions {

    /** Options of the request; this replacement takes none. */
    class Options

    @JvmStatic
    fun check(
        context: Context,
        permissions: Array<String>,
        rationale: String?,
        options: Options?,
        handler: PermissionHandler
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            handler.onGranted()
            return
        }
        PermissionsActivity.handler = handler
        val intent = Intent(context, PermissionsActivity::class.java)
            .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, ArrayList(missing))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/**
 * Told the outcome of [Permissions.check]: all granted, some denied, or some denied for good.
 */
abstract class PermissionHandler {

    abstract fun onGranted()

    open fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {
    }

    /**
     * Returning false lets onDenied follow for the same permissions.
     */
    open fun onBlocked(context: Context, blockedList: ArrayList<String>): Boolean = false
}
