package com.lorrerel.milan.dialogs

import android.app.AlertDialog
import android.content.Context

/** Title, message and an OK button that closes it; a second button only where its text is given. */
class CustomDialog(context: Context, title: String, message: String, secondButtonText: String?, okText: String) :
        AlertDialog(context) {
    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, okText) { dialog, _ -> dialog.dismiss() }
        if (secondButtonText != null)
            setButton(BUTTON_NEGATIVE, secondButtonText) { dialog, _ -> dialog.dismiss() }
    }
}
