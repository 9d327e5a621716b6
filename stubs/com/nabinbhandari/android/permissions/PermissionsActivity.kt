// Part of the permissions library replacement: a window-less activity that asks for the
// permissions it is given and hands the answer to the waiting PermissionHandler.
package com.nabinbhandari.android.permissions

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import java.util.ArrayList

class PermissionsActivity : Activity() {

    companion object {
        const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 6937
        internal var handler: PermissionHandler? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayListExtra(EXTRA_PERMISSIONS) ?: arrayListOf()
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val handler = handler ?: return finish()
        Companion.handler = null
        val denied = ArrayList<String>()
        val blocked = ArrayList<String>()
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission)
                // Denied without a rationale to show means "don't ask again" was chosen.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) blocked.add(permission)
            }
        }
        finish()
        when {
            denied.isEmpty() -> handler.onGranted()
            blocked.isEmpty() || !handler.onBlocked(this, blocked) -> handler.onDenied(this, denied)
        }
    }
}
