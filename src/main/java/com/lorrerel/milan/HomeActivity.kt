/*
 * Home screen with a single action: tapping the rlMeeting view opens RegisterYourDeviceActivity,
 * and the layout comes from activity_home.
 */
package com.lorrerel.milan

import android.view.View
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResourceId() = R.layout.activity_home

    override fun initViews() {
        rlMeeting.setOnClickListener(this)
    }

    override fun manipulateViews() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlMeeting -> {
                startActivity(RegisterYourDeviceActivity::class.java)
            }
        }
    }
}
