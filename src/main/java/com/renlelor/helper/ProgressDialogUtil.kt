/*
 * Builds an AlertDialog in code with an indeterminate spinner beside a message, sized to wrap its
 * content. The dialog cannot be cancelled. It is returned unshown, so the caller must call show()
 * and later dismiss() itself.
 */
package com.renlelor.helper

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object ProgressDialogUtil {

    @Suppress("DEPRECATION")
    fun setProgressDialog(context: Context, message: String): AlertDialog {

        // Creating a Linear Layout
        val llPadding = 50
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.START
        // This params object is shared by the container and the spinner.
        var llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam

        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        // Right padding of 50 pixels keeps the spinner apart from the text.
        progressBar.setPadding(
            0, 0, llPadding, 0
        )
        progressBar.layoutParams = llParam

        // A fresh params object is created so the TextView does not share the instance already
        // attached to the other two views.
        llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(context)
        tvText.text = message
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam
        ll.addView(progressBar)
        ll.addView(tvText)
        val builder = AlertDialog.Builder(context)
        // Back presses and outside taps won't close it, so the caller's dismiss() is the only way
        // out.
        builder.setCancelable(false)
        builder.setView(ll)
        val dialog = builder.create()
        // The window can be null. Copying the existing attributes keeps them intact, and only
        // width and height change to WRAP_CONTENT, so the dialog shrinks to its content instead of
        // the default width.
        val window = dialog.window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        return dialog
    }
}
