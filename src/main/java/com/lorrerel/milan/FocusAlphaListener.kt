/*
 * Dims a view to half opacity while focused and restores full opacity afterwards.
 */
package com.lorrerel.milan

import android.view.View

internal object FocusAlphaListener : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus)
            view.alpha = 0.5f
        else
            view.alpha = 1.0f
    }
}
