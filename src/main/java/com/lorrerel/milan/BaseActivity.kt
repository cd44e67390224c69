package com.lorrerel.milan

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import ledbar.LedBar

/**
 * Every screen sets its layout, then looks up its views (initViews) and fills them (manipulateViews).
 */
abstract class BaseActivity : Activity() {
    val TAG: String = javaClass.simpleName
    val context: Activity
        get() = this
    val res: Resources
        get() = resources

    abstract fun getLayoutResourceId(): Int
    abstract fun initViews()
    abstract fun manipulateViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResourceId())
        initViews()
        manipulateViews()
    }

    fun startActivity(activity: Class<*>) {
        startActivity(Intent(this, activity))
    }

    /** Starts the screen as a new task, so Back cannot return to the screens before it. */
    fun startActivityClearStack(activity: Class<*>) {
        startActivity(Intent(this, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    fun changeLEDColor(command: Int, state: Int) {
        LedBar.setColor(command, state)
    }
}
