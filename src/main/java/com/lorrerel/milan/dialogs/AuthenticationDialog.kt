/*
 * Shows a borderless, full-screen dialog that closes when the action image is tapped or, failing
 * that, about three seconds after it is created. onCreate sets up the window, inflates the layout,
 * wires the click listener and starts a one-shot Timer whose task dismisses the dialog.
 */
package com.lorrerel.milan.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.Window
import android.widget.ImageView
import com.lorrerel.milan.R
import java.util.Timer
import java.util.TimerTask

class AuthenticationDialog(
        context: Context,
        private val message: String
) :
        Dialog(context),
        View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Hides the status and navigation bars while the dialog is open and lays content out
        // beneath them.
        window?.decorView?.systemUiVisibility = (SYSTEM_UI_FLAG_IMMERSIVE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN)

        setContentView(R.layout.dialog_authentication)

        findViewById<ImageView>(R.id.imgAction).setOnClickListener(this)

        // 3 Seconds delay
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            // Runs on the timer's own thread about three seconds after onCreate; skips dismissal
            // when the dialog is already closed, then ends the timer's thread.
            override fun run() {
                if (isShowing) {
                    dismiss()
                }
                timer.cancel()
            }
        }, 3000)
    }

    override fun onClick(v: View) {
        // Only imgAction is handled; clicks on any other view are ignored.
        when(v.id) {
            R.id.imgAction -> {
                dismiss()
            }
        }
    }
}
