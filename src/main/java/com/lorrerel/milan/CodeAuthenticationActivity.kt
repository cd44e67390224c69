/*
 * Shows a four-character code and polls the server every two seconds to check whether the display
 * for Globals.uniqueID and Globals.code has been verified. On success it saves the returned
 * display key in shared preferences and shows an authentication dialog; closing that dialog opens
 * the meeting slots screen. After 31 responses without success it returns to device registration
 * instead. One shared Timer drives the polling and is cancelled on success, on giving up, or in
 * onDestroy. A clock listener refreshes the greeting, weekday and AM/PM each minute.
 */
package com.lorrerel.milan

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import com.lorrerel.milan.custom_listner.OnMinuteListener
import com.lorrerel.milan.dialogs.AuthenticationDialog
import com.lorrerel.milan.models.ObjectResponse
import com.lorrerel.milan.utils.Constants
import com.lorrerel.milan.utils.Globals
import com.lorrerel.milan.utils.Helper
import com.lorrerel.milan.utils.SharedPrefHelper
import com.lorrerel.milan.webservices.WebServiceHelper
import com.lorrerel.milan.webservices.Webservice
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_code_authentication.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeAuthenticationActivity : BaseActivity(), View.OnClickListener, Webservice {
    override fun getLayoutResourceId() = R.layout.activity_code_authentication
    lateinit var SPref: SharedPreferences.Editor
    lateinit var SPrefHelper: SharedPrefHelper
    lateinit var authenticationDialog: AuthenticationDialog
    private lateinit var webServiceHelper: WebServiceHelper

    override fun initViews() {
        authenticationDialog = AuthenticationDialog(context,"")
        digitalClock.setOnTimechangeListner(onMinuteListener)
        webServiceHelper = WebServiceHelper()
        SPrefHelper = SharedPrefHelper(this)
        SPref = SPrefHelper.getSharedPref(Constants.PREFNAME).edit()
        llNumber.setOnClickListener(this)
        // Globals.code must hold at least four characters or the indexing below throws; any
        // further characters are not shown.
        var number = Globals.code.toCharArray()
        txtNumber1.text = "" + number[0]
        txtNumber2.text = "" + number[1]
        txtNumber3.text = "" + number[2]
        txtNumber4.text = "" + number[3]
        callWebServiceAfterInterval()
    }

    override fun callWebService() {
        // Without a connection nothing is sent and no dialog appears; an exception while sending
        // is swallowed.
        if (Helper.isNetworkConnected(context)) {
            try {
                var dialog = Helper.progressDialog(context, res.getString(R.string.please_wait))
                dialog.show()
                var callBack = getCallBack(dialog)
                webServiceHelper.verifyDisplayByUnqiueIdCode(Globals.uniqueID,Globals.code,callBack)
            } catch (e: Exception) {
            }
        }
    }

    override fun getCallBack(dialog: ProgressDialog?): Callback<ObjectResponse<String>> {
        return object : Callback<ObjectResponse<String>> {
            override fun onFailure(call: Call<ObjectResponse<String>>, t: Throwable) {
            }

            override fun onResponse(call: Call<ObjectResponse<String>>, response: Response<ObjectResponse<String>>) {
            }
        }
    }

    override fun manipulateViews() {
        txtGreetings.text = Helper.getGreetings()
    }

    fun showAutoDismissDialog() {
        try {
            // The early return happens only when the activity is finishing and the dialog is
            // already up; otherwise the dialog is shown, and dismissing it clears the back stack
            // to the meeting slots screen.
            if (isFinishing) {
                if (authenticationDialog.isShowing)
                    return
            }
            authenticationDialog.show()
            authenticationDialog.setOnDismissListener {
                startActivityClearStack(MeetingSlotsActivity::class.java)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llNumber -> {
                AuthenticationDialog(context,"").show()
            }
        }
    }

    override fun handleSuccessResponse(response: Response<*>?) {
    }

    override fun handleFailure(code: Int, message: String?) {
    }

    /**
     * Runs on each minute change of the clock view; hours below 12 show AM, so hr 11 gives AM and
     * hr 12 gives PM.
     */
    var onMinuteListener: OnMinuteListener = object : OnMinuteListener {
        override fun onMinutechanged(hr: Int, min: Int) {
            txtGreetings.text = Helper.getGreetings()
            txtDay.text = DateFormat.format("EEE", Date())
            txtTimeSelect.text = if (hr < 12) "AM" else "PM"
        }
    }
    /**
     * Shared by the polling task, its callback and onDestroy, so any of them can stop further
     * ticks.
     */
    val timer: Timer = Timer()

    fun callWebServiceAfterInterval() {

        // The callback counts responses, not ticks. Responses 1 to 30 are checked for success, the
        // 31st gives up, and later ones do nothing. Failures never count, so with one reply per
        // tick the wait is about 62 seconds.
        var timesLoop = 31
        var timesCount = 0
        var timerTask = object : TimerTask() {
            override fun run() {
                var callback = object : Callback<ObjectResponse<String>> {
                    override fun onFailure(call: Call<ObjectResponse<String>>, t: Throwable) {
                        Log.i("Meeting Room", "Resp: ${t.message}")

                    }

                    override fun onResponse(call: Call<ObjectResponse<String>>, response: Response<ObjectResponse<String>>) {

                        timesCount++

                        if (timesCount < timesLoop) {
                            Log.i("Meeting Room", "verifyDisplay count:" + timesCount)

                            if (response.isSuccessful && response.body() != null) {
                                Log.i("Meeting Room", "Resp: ${response.body()?.result}")
                                val body = response.body()
                                if (body != null) {
                                    // A responseId of 0 marks the display as verified, and
                                    // body.result is stored as the display key.
                                    if (body.response.responseId == 0) {
                                        SPref.putString(Constants.DISPLAY_KEY, body.result)
                                        SPref.commit()
                                        SPref.apply()

                                        // This cancel() is the enclosing TimerTask's, since the
                                        // callback has none; cancelling the timer as well stops
                                        // all later runs.
                                        cancel()
                                        timer.cancel()
                                        showAutoDismissDialog()
                                    }
                                }
                            }
                        } else if (timesCount == timesLoop) {
                            // Reached only on exactly the 31st response, so the switch to
                            // registration happens once.
                            startActivityClearStack(RegisterYourDeviceActivity::class.java)
                            finish()
                            Log.i("Meeting Room", "verifyDisplay Cancelled" + timesCount)
                            cancel()
                            timer.cancel()
                        }
                    }
                }
                webServiceHelper.verifyDisplayByUnqiueIdCode(Globals.uniqueID, Globals.code,callback)
            }
        }
        // The first run is immediate, then one every 2000 ms at a fixed rate whether or not the
        // last request has answered, so requests can overlap.
        timer.scheduleAtFixedRate(timerTask, 0, 2000)
        //to run code every two seconds
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling so no new requests start once the activity is gone.
        timer.cancel()
    }

}
