/*
 * A progress dialog showing the given message; cancelling is off, so only code closes it.
 */
package com.lorrerel.milan.dialogs

import android.app.ProgressDialog
import android.content.Context

class ProgressDialogCustom(context: Context, message: String) : ProgressDialog(context) {
    init {
        setMessage(message)
        setCancelable(false)
    }
}
