/*
 * Runs a meeting-room display screen. A java.util.Timer polls the web service every five seconds
 * for today's bookings. getMeetingsListFinal turns each reply into one slot per hour, and
 * generateTimeSlots redraws a three-row table of hour columns from those slots. A DigitalClock
 * minute callback reads the same slot list to decide whether a meeting is running, one is coming
 * up or the room is free. It then switches the current-meeting panels, the countdown text and the
 * LED state kept in LED_LIGHT. UISlotslist, meetingListReceived, startFrom, endTo, isQRVisible and
 * base64 are shared between the network callbacks, the minute callback and the column click
 * handlers. initViews must set SPrefHelper, resDef and webServiceHelper before getMeetingArray or
 * generateQR can run.
 */
package com.lorrerel.milan

import android.content.SharedPreferences
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welvavex.UISlotsBd
import com.custom_enums.ResolutionStandardDef
import com.custom_views.CustomView
import com.lorrerel.milan.custom_listner.OnMinuteListener
import com.lorrerel.milan.models.GetMeetingDisplayDitail
import com.lorrerel.milan.models.MeetingTime
import com.lorrerel.milan.models.MeetingUI
import com.lorrerel.milan.models.MeetingUISlots
import com.lorrerel.milan.models.ObjectResponse
import com.lorrerel.milan.utils.Constants
import com.lorrerel.milan.utils.DigitalClock
import com.lorrerel.milan.utils.Globals
import com.lorrerel.milan.utils.Helper
import com.lorrerel.milan.utils.ResolutionStandard
import com.lorrerel.milan.utils.SharedPrefHelper
import com.lorrerel.milan.webservices.WebServiceHelper
import com.squareup.picasso.Picasso
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Tapping a reserved hour column opens a detail overlay for the meetings in that hour, which fades
 * out over five seconds.
 */
class MeetingSlotsActivity : BaseActivity(), View.OnClickListener {
    private lateinit var webServiceHelper: WebServiceHelper
    /**
     * Holds one entry per hour index from 0 to 24 as built by getMeetingsListFinal(0, 24, 24,
     * ...), so UISlotslist[h] is always the slot for hour h. generateTimeSlots and both highlight
     * methods index it by hour on that basis.
     */
    private var UISlotslist: ArrayList<MeetingUISlots> = ArrayList()
    /**
     * Prefix of the countdown to the end of the running meeting; NEXT_MEETING replaces it when a
     * different meeting follows.
     */
    val AVAILABE_AFTER = "Available in"
    val NEXT_MEETING = "Next meeting will start in"
    /**
     * Last LED state passed to changeLEDColor: 2 while a meeting runs with no different meeting
     * next, 3 when a next meeting is pending, 4 when the room is free. Every call site compares
     * against it first, so a minute tick in the same state sends nothing.
     */
    var LED_LIGHT = 4
    /**
     * startFrom and endTo are the first and last hour columns drawn. They also act as the offset
     * that turns a slot index into a column index in the highlight methods. They persist between
     * redraws, so the fallback range in generateTimeSlots only applies while both are still 0.
     */
    var startFrom: Int = 0
    var endTo: Int = 0
    var uISlotsBd: UISlotsBd = UISlotsBd()
    /**
     * Copied from show_code on each successful poll; it decides whether generateTimeSlots shows
     * the small QR panel.
     */
    var isQRVisible: Boolean = false
    /**
     * Base64 payload of the QR image cut out of the data URL in generateQR. While non-empty,
     * generateTimeSlots reloads the image from it instead of requesting a new one.
     */
    var base64 = ""
    /**
     * Background URL last handed to Picasso; a poll loads the background again only when the
     * server sends a non-empty, different value.
     */
    var bgImageName = ""
    lateinit var SPrefHelper: SharedPrefHelper

    /**
     * Starts at the hour of construction and is then overwritten on every minute tick.
     * generateTimeSlots uses it to choose the raised column and to stretch the drawn range.
     */
    var currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    /**
     * Attached to the DigitalClock in initViews and onResume and detached in onPause, so the
     * display only updates while the activity is in the foreground.
     */
    var onMinuteListener: OnMinuteListener? = object : OnMinuteListener {

        // Checks three cases in order. If the current minute falls in a booked slot,
        // updateUIOnTimeChange runs. Otherwise, if a next meeting exists, a countdown to its start
        // is shown with LED state 3. Otherwise the free message is shown with LED state 4. The
        // greeting, weekday and AM/PM labels for both the large and small clocks are refreshed on
        // every tick.
        override fun onMinutechanged(hour: Int, minute: Int) {
            currentHour = hour
            findViewById<TextView>(R.id.txtGreetings).setText(Helper.getGreetings())
            findViewById<TextView>(R.id.txtDay).setText(DateFormat.format("EEE", Date()))
            findViewById<TextView>(R.id.txtTimeSelect).setText(if (hour < 12) "AM" else "PM")
            findViewById<TextView>(R.id.txtDaySmall).setText(DateFormat.format("EEE", Date()))
            findViewById<TextView>(R.id.txtTimeSelectSmall).setText(if (hour < 12) "AM" else "PM")
            // A non-null slot from hasCurrentMeeting means the current hour and minute are inside
            // a booking. getCurrentMeetingTime then picks that minute's meeting from the slot. An
            // id of -1 is treated throughout this class as no meeting.
            if (null != uISlotsBd.hasCurrentMeeting(minute, currentHour, UISlotslist)) {
                val slots = uISlotsBd.hasCurrentMeeting(minute, currentHour, UISlotslist)
                if (slots != null) {
                    val currentMeeting = uISlotsBd.getCurrentMeetingTime(minute, slots)
                    if (currentMeeting != null && currentMeeting.id != -1) {
                        updateUIOnTimeChange(minute, currentMeeting)
                    }
                }
            } else {
                if (uISlotsBd.getNextMeeting(minute, currentHour, UISlotslist) != null) {
                    val nextMeeting = uISlotsBd.getNextMeeting(minute, currentHour, UISlotslist)
                    if (nextMeeting != null && nextMeeting.id != -1) {
                        // When the start minute from Helper.getMinutes is 0, it is counted as 60,
                        // because the next meeting then begins at the top of the next hour.
                        // Example: at minute 50 with a next meeting at 11:00, this gives 60 - 50 =
                        // 10, shown as "Next meeting will start in 10 minutes".
                        val minutesNext =
                            (if (Helper.getMinutes(nextMeeting.from_time) == 0) 60 else Helper.getMinutes(
                                nextMeeting.from_time
                            )) -
                                    minute
                        // The singular "minute" is used only when the count is 1 or less.
                        val remainingTimeText = NEXT_MEETING + " " + minutesNext.toString() + " " +
                                if (minutesNext > 1) "minutes" else "minute"
                        findViewById<TextView>(R.id.txtAvailableBooking).setText(
                            remainingTimeText
                        )
                        // hideCurrentMeetingDisplay reads only meetingTitle from the MeetingUI, so
                        // the remaining fields are filled with blanks and zeros.
                        hideCurrentMeetingDisplay(
                            MeetingUI(
                                "",
                                remainingTimeText,
                                "",
                                "",
                                "",
                                0,
                                0
                            )
                        )
                        if (LED_LIGHT != 3) {
                            LED_LIGHT = 3
                            changeLEDColor(163, 3)
                        }
                    }
                } else {
                    // Reached when the hour holds no current meeting and getNextMeeting returns
                    // null.
                    findViewById<TextView>(R.id.txtAvailableBooking).setText("Available for Booking...")
                    hideCurrentMeetingDisplay(
                        MeetingUI(
                            "",
                            "Available for Booking...",
                            "",
                            "",
                            "",
                            0,
                            0
                        )
                    )
                    if (LED_LIGHT != 4) {
                        LED_LIGHT = 4
                        changeLEDColor(162, 4)
                    }
                }
            }
        }
    }

    /**
     * Builds the panel for the running meeting. The start and end come from Helper.getTime as
     * hours and Helper.getMinutes as minutes. The remaining time is the end minus the current hour
     * and minute. If a different meeting follows, the countdown is switched to that meeting's
     * start. The LED is set to 3 when such a next meeting exists and to 2 otherwise.
     * showCurrentMeetingLayout then draws the result.
     */
    fun updateUIOnTimeChange(minute: Int, meetingTime: MeetingTime) {
        var timerWillStart: String = AVAILABE_AFTER
        val startTime = Helper.getTime(meetingTime.from_time)
        val startAtDislpay = Helper.getHourMinuteInAMPM(meetingTime.from_time)
        val durationHour: Int
        var remainingHour: Int
        var remainingMinutes: Int
        val endAtDislpay: String
        // An end time containing "59", such as "10:59:00", is treated as running to the end of
        // that hour. One hour is added for the duration, and the minutes are not borrowed.
        // Example: 09:00–10:59 gives a duration of 10 + 1 - 9 = 2, and at 10:20 the remaining time
        // is 0 hours and 39 minutes.
        if (meetingTime.to_time.contains("59")) {
            durationHour = Helper.getTime(meetingTime.to_time) + 1 - startTime
            remainingHour = Helper.getTime(meetingTime.to_time) - currentHour
            remainingMinutes = Helper.getMinutes(meetingTime.to_time) - minute
            endAtDislpay = Helper.getHourMinuteInAMPM(meetingTime.to_time)
        } else {
            durationHour = Helper.getTime(meetingTime.to_time) - startTime
            remainingHour = Helper.getTime(meetingTime.to_time) - currentHour
            remainingMinutes = Helper.getMinutes(meetingTime.to_time) - minute
            // Borrows an hour when the end minute is already past. Example: at 10:40 with an end
            // of 11:15, the raw values are 1 hour and -25 minutes, which become 0 hours and 35
            // minutes.
            if (remainingMinutes < 0) {
                remainingHour -= 1
                remainingMinutes = 60 + remainingMinutes
            }
            endAtDislpay = Helper.getHourMinuteInAMPM(meetingTime.to_time)
        }
        // endTime is the hour of the meeting's end, passed into MeetingUI alongside the duration
        // in hours.
        val endTime = Helper.getTime(meetingTime.to_time)
        val durationText = "From " + startAtDislpay + " to " + endAtDislpay

        val meetingUI =
            MeetingUI(
                startAtDislpay,
                meetingTime.booking_title,
                durationText,
                meetingTime.meeting_type,
                meetingTime.no_off_attendees,
                durationHour,
                endTime
            )
        // Even while a meeting is running, a pending meeting with a different id takes over the
        // countdown text and the LED state. The same meeting returned as "next" keeps the
        // end-of-meeting countdown.
        if (null != uISlotsBd.getNextMeeting(minute, currentHour, UISlotslist)) {
            val meetingNext = uISlotsBd.getNextMeeting(minute, currentHour, UISlotslist)
            if (meetingNext != null && meetingNext.id != -1 && meetingNext.id != meetingTime.id) {
                // remaining time is now counted towards the next meeting
                if (meetingNext.id != -1 && meetingNext.id != meetingTime.id) {
                    remainingMinutes = Helper.getMinutes(meetingNext.from_time) - minute
                    // If the next meeting's start minute is already behind the current minute, it
                    // starts in the next hour and the count runs to the top of the hour. Hour is
                    // set to -1 so that showCurrentMeetingLayout drops the hour text. Example: at
                    // 10:50 with next 11:00–11:30, 0 - 50 < 0 gives 10 minutes.
                    if (Helper.getMinutes(meetingNext.from_time) - minute < 0) {
                        remainingMinutes = 60 - minute
                        remainingHour = -1
                    } else {
                        remainingHour = 0
                    }
                } else {
                    remainingMinutes = 0
                }
                // The running meeting's fields still go to showCurrentMeetingLayout, but the timer
                // line now counts toward the next start.
                timerWillStart = NEXT_MEETING

                findViewById<TextView>(R.id.txtAvailableBooking).setText(
                    timerWillStart + " " + remainingMinutes + " " +
                            if (remainingMinutes > 1) "minutes" else "minute"
                )
                if (LED_LIGHT != 3) {
                    LED_LIGHT = 3
                    changeLEDColor(163, 3)
                }
            } else {
                // A next meeting that is empty (id -1) or the same meeting leaves the LED in the
                // occupied state.
                if (LED_LIGHT != 2) {
                    LED_LIGHT = 2
                    changeLEDColor(161, 2)
                }
            }
        } else {
            if (LED_LIGHT != 2) {
                LED_LIGHT = 2
                changeLEDColor(161, 2)
            }
        }
        // remainingHour can be -1 here from the top-of-hour case. showCurrentMeetingLayout omits
        // the hour text for any value below 1.
        showCurrentMeetingLayout(meetingUI, remainingHour, remainingMinutes, timerWillStart)
    }

    /**
     * The resolution definition, whose name is sent as a parameter with every poll in
     * getMeetingArray.
     */
    lateinit var resDef: ResolutionStandardDef
    /**
     * Loads the stored display name into the venue label and hooks up the minute listener and the
     * exit button. It then draws an initial grid from the still-empty meeting list and requests
     * the QR code. webServiceHelper is created before generateQR because generateQR calls it
     * immediately.
     */
    override fun initViews() {

        // Every read and write of the display name in this class goes through this helper under
        // Constants.PREFNAME and Constants.DISPLAY_KEY.
        SPrefHelper = SharedPrefHelper(this)
        resDef = ResolutionStandard().getDisplayDefination(context)
        findViewById<TextView>(R.id.txtMetingAvenue).setText(
            SPrefHelper.getSharedPref(Constants.PREFNAME)
                .getString(
                    Constants.DISPLAY_KEY,
                    ""
                )
        )
        findViewById<DigitalClock>(R.id.digitalClock).setOnTimechangeListner(onMinuteListener)
        findViewById<ImageView>(R.id.imgExit).setOnClickListener(this)
        webServiceHelper = WebServiceHelper()
        // At this point meetingListReceived is empty and isQRVisible is false, so the grid uses
        // the fallback hour range and the QR panel stays hidden until the first poll.
        generateTimeSlots()
        generateQR()
    }

    /**
     * Replaced on every onResume because a java.util.Timer cannot be scheduled again once it has
     * been cancelled in onPause.
     */
    var timer: Timer = Timer()
    override fun onResume() {
        super.onResume()
        timer = Timer()
        // Polls with no initial delay and then every 5000 ms. run() executes on the Timer's own
        // thread, which is why statusView posts its view changes through runOnUiThread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                getMeetingArray()
            }
        }, 0, 5000)
        // Re-attaches the minute callback that onPause cleared.
        findViewById<DigitalClock>(R.id.digitalClock).setOnTimechangeListner(onMinuteListener)
    }

    override fun onPause() {
        super.onPause()
        findViewById<DigitalClock>(R.id.digitalClock).setOnTimechangeListner(null)
        // Stops polling and minute updates while paused; onResume starts them again.
        timer.cancel()
    }

    /**
     * Shows the occupied panels and hides the large clock. It fills in the meeting's title, type,
     * participants and duration, and builds the countdown text. The occupied label is the stored
     * display name followed by "-Occupied".
     */
    fun showCurrentMeetingLayout(
        meetingUI: MeetingUI,
        hour: Int,
        min: Int,
        timerText: String
    ) {
        findViewById<RelativeLayout>(R.id.rlMeetingCurrent).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlMeetingParticipants).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlSmallClock).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlTime).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.txtParticipants).setText(meetingUI.participants)
        findViewById<TextView>(R.id.txtMeetingType).setText(""+meetingUI.meetingType)
        findViewById<TextView>(R.id.txtMeetingTitle).setText(meetingUI.meetingTitle)
        findViewById<RelativeLayout>(R.id.rlOccupied).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtDuration).setText(meetingUI.meetingDuration)
        findViewById<TextView>(R.id.txtOccupied).setText(
            SPrefHelper.getSharedPref(Constants.PREFNAME)
                .getString(Constants.DISPLAY_KEY, "") + "-Occupied"
        )

        // Hour text appears only for 1 or more. Example: hour 1 and min 35 with the default prefix
        // gives "Available in 1 hour 35 minutes". hour 0 or -1 gives only the minutes.
        var value = " " + hour + " hour"
        val remainingHourText = if (hour < 1) "" else value

        // The plural is used above 1, so 0 and 1 both read as "minute".
        value = " " + min + " minutes"
        var remainingMinutesText =
            if (min > 1) value else " " + min + " minute"

        // A value of exactly 60 minutes alongside at least one hour is shown as " 0 minute"
        // instead of "60 minutes".
        remainingMinutesText =
            if (hour >= 1 && min == 60) " " + "0 minute" else remainingMinutesText


        findViewById<TextView>(R.id.txtTimeLeft).setText("${timerText}$remainingHourText$remainingMinutesText")
    }

    /**
     * Reverses the visibility set by showCurrentMeetingLayout and puts the given title, which
     * carries the free or next-meeting message, into txtAvailableBooking.
     */
    fun hideCurrentMeetingDisplay(meetingUI: MeetingUI) {
        findViewById<RelativeLayout>(R.id.rlMeetingCurrent).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rlMeetingParticipants).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rlSmallClock).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rlTime).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtAvailableBooking).setText(meetingUI.meetingTitle)

        findViewById<RelativeLayout>(R.id.rlOccupied).visibility = View.INVISIBLE
    }

    /**
     * Requests today's schedule for this device. On an HTTP success with a body, the reply's
     * responseId chooses the path. 0 updates the display name, QR flag, background and meeting
     * list. 2 updates the name, QR flag and background, and clears the list. 3 forgets the display
     * name and returns to device registration. Any other responseId only hides the status text. A
     * non-successful response or an empty body shows an error and clears the grid.
     */
    fun getMeetingArray() {
        // The date is formatted from the device clock as yyyy-MM-dd, so the schedule always
        // follows the device's local date.
        val date = Helper.getDateFormatCalender("yyyy-MM-dd", Calendar.getInstance())
        Log.i("Date", "Date" + date)
        // Without a connection no request is made, and the last drawn grid stays on screen under
        // the "Disconnected" status.
        if (Helper.isNetworkConnected(context)) {
            webServiceHelper.getDisplayTime(
                Globals.uniqueID, date,
                resDef.name, object : Callback<ObjectResponse<GetMeetingDisplayDitail>> {
                    override fun onFailure(
                        call: Call<ObjectResponse<GetMeetingDisplayDitail>>,
                        t: Throwable
                    ) {
                        // A transport failure shows the status message; the grid is left as it
                        // was.
                        Log.i("Date", "Meeting Time Error:" + t.message)
                        statusView(true, "unable to reach server")

                    }

                    // Each accepted reply first hides the status line, so one good poll clears an
                    // earlier error message.
                    override fun onResponse(
                        call: Call<ObjectResponse<GetMeetingDisplayDitail>>,
                        response: Response<ObjectResponse<GetMeetingDisplayDitail>>
                    ) {
                        if (response.isSuccessful && null != response.body()) {
                            statusView(false, "")
                            var meetings: ArrayList<MeetingTime>? = null
                            if (response.body()
                                    ?.response != null && response.body()?.response?.responseId == 0
                            ) {

                                // The name in responseDesc is written to preferences and shown
                                // only when it differs from the stored value, so an unchanged name
                                // causes no write.
                                if (SPrefHelper.getSharedPref(Constants.PREFNAME)
                                        .getString(
                                            Constants.DISPLAY_KEY,
                                            ""
                                        ) != response.body()?.response?.responseDesc
                                ) {
                                    val editor =
                                        SPrefHelper.getSharedPref(Constants.PREFNAME).edit()
                                    editor.putString(
                                        Constants.DISPLAY_KEY,
                                        response.body()?.response?.responseDesc
                                    )
                                    editor.commit()
                                    editor.apply()
                                    findViewById<TextView>(R.id.txtMetingAvenue).setText(
                                        SPrefHelper.getSharedPref(
                                            Constants.PREFNAME
                                        ).getString(
                                            Constants.DISPLAY_KEY,
                                            ""
                                        )
                                    )
                                }
                                if (response.body()?.result != null) {
                                    val displayObject: GetMeetingDisplayDitail? =
                                        response.body()?.result
                                    if (displayObject != null) {
                                        // The QR flag takes effect at the next generateTimeSlots
                                        // call, which happens later in this same reply.
                                        isQRVisible = displayObject.show_code
                                        // The background is reloaded only when a non-empty URL
                                        // differs from bgImageName, so repeated polls do not fetch
                                        // the image again.
                                        if(displayObject.background.length > 0 && !bgImageName.equals(displayObject.background)) {
                                            bgImageName = displayObject.background
                                            Picasso.get().load(bgImageName)
                                                .into(findViewById<ImageView>(R.id.imVBg))
                                        }
                                        meetings = displayObject.list_of_meetings
                                    }
                                }

                                // A null or empty meeting list does not reset meetingListReceived
                                // here, so generateTimeSlots redraws whatever list the previous
                                // accepted reply left.
                                if (meetings != null && meetings.size > 0) {
                                    // from_time strings are compared as text, which orders
                                    // correctly for zero-padded "HH:mm:ss" values. The sorted copy
                                    // replaces meetingListReceived entirely.
                                    meetings.sortedWith(compareBy<MeetingTime> { it.from_time }).let {
                                        meetingListReceived = ArrayList()
                                        it.forEach { time ->
                                            if (meetingListReceived.size == 0) {
                                                // startFrom becomes the start hour of the earliest
                                                // meeting. endTo becomes the end hour of the meeting
                                                // that starts last. generateTimeSlots then
                                                // recomputes both from the reserved slots.
                                                startFrom = Helper.getTime(time.from_time)
                                            }
                                            meetingListReceived.add(time)
                                        }
                                        endTo = Helper.getTime(meetingListReceived.last().to_time)
                                        Log.i("Date", "start:$startFrom  End:$endTo")
                                        generateTimeSlots()
                                    }
                                } else {
                                    generateTimeSlots()
                                }
                            } else if (response.body()
                                    ?.response != null && response.body()?.response?.responseId == 2
                            ) {
                                // In this branch the display name comes from display_name rather
                                // than responseDesc, and any meetings in the reply are ignored.
                                val displayObject: GetMeetingDisplayDitail? =
                                    response.body()?.result
                                if (displayObject != null) {
                                    isQRVisible = displayObject.show_code
                                    if(displayObject.background.length > 0 && !bgImageName.equals(displayObject.background)) {
                                        bgImageName = displayObject.background
                                        Picasso.get().load(bgImageName)
                                            .into(findViewById<ImageView>(R.id.imVBg))
                                    }
                                    if (SPrefHelper.getSharedPref(Constants.PREFNAME)
                                            .getString(
                                                Constants.DISPLAY_KEY,
                                                ""
                                            ) !=
                                        displayObject.display_name
                                    ) {
                                        val editor =
                                            SPrefHelper.getSharedPref(Constants.PREFNAME).edit()
                                        editor.putString(
                                            Constants.DISPLAY_KEY,
                                            displayObject.display_name
                                        )
                                        editor.commit()
                                        editor.apply()
                                        findViewById<TextView>(R.id.txtMetingAvenue).setText(
                                            SPrefHelper.getSharedPref(Constants.PREFNAME)
                                                .getString(
                                                    Constants.DISPLAY_KEY,
                                                    ""
                                                )
                                        )
                                    }
                                }
                                // An empty list makes the next grid show only free hours.
                                meetingListReceived = ArrayList()
                                generateTimeSlots()
                            } else if (response.body()
                                    ?.response != null && response.body()?.response?.responseId == 3
                            ) {
                                // Removes the stored display name before leaving.
                                // startActivityClearStack and finish then close this screen so
                                // that the registration screen is all that remains.
                                var editor: SharedPreferences.Editor =
                                    SharedPrefHelper(context).getSharedPrefEditor(Constants.PREFNAME)
                                editor.remove(Constants.DISPLAY_KEY)
                                editor.commit()
                                editor.apply()
                                startActivityClearStack(RegisterYourDeviceActivity::class.java)
                                finish()
                            }
                        } else {
                            // Covers both a non-successful HTTP response and a missing body.
                            // Unlike the transport failure in onFailure, this empties the grid.
                            statusView(true, "unable to reach server")
                            meetingListReceived = ArrayList()
                            generateTimeSlots()
                        }
                    }
                })
        } else {
            // This branch runs on the Timer thread, one of the reasons statusView marshals its
            // work to the UI thread.
            statusView(true, "Disconnected")
        }
    }

    /**
     * true shows msg in txtStatus and false hides it and clears the text. Either way the change is
     * posted with runOnUiThread, so it can be called from the Timer thread or a network callback.
     */
    fun statusView(visibility: Boolean, msg: String) {
        if (visibility) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    findViewById<TextView>(R.id.txtStatus).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtStatus).text = msg
                }

            })
        } else {
            runOnUiThread(object : Runnable {
                override fun run() {
                    findViewById<TextView>(R.id.txtStatus).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.txtStatus).text = ""
                }

            })
        }
    }

    /**
     * The last meeting list accepted from the server, already sorted by start. It is the only
     * input getMeetingsListFinal receives from generateTimeSlots.
     */
    private var meetingListReceived: ArrayList<MeetingTime> = ArrayList()

    /**
     * Takes a meeting id rather than a slot. For every hour from startFrom whose main meeting has
     * that id, it raises the column and opens the detail overlay. The multi-meeting panel is used
     * when the hour's quarters belong to different meetings, and the single panel otherwise. An id
     * of -1 does nothing.
     */
    fun highlightSlotswithID(id: Int) {
        if (id != -1) {
            for (i in startFrom..UISlotslist.size-1) {

                if (id == UISlotslist[i].meetingTime.id) {

                    // Columns were added to the table rows in hour order starting at startFrom, so
                    // hour i sits at child i - startFrom. The rows are read as 0 for the
                    // current-hour row, 1 for the other-hours row and 2 for the labels, matching
                    // the addView order in generateTimeSlots.
                    val ColumnIndex = i - startFrom
                    val currentHourRow = findViewById<TableLayout>(R.id.tb).getChildAt(
                        0
                    ) as TableRow
                    if (currentHourRow.childCount > 0) {
                        currentHourRow.getChildAt(ColumnIndex).visibility = View.VISIBLE
                    }

                    val otherHoursRow = findViewById<TableLayout>(R.id.tb).getChildAt(
                        1
                    ) as TableRow
                    if (otherHoursRow.childCount > 0) {
                        otherHoursRow.getChildAt(ColumnIndex).visibility = View.INVISIBLE
                    }
                    val hourLabelRow = findViewById<TableLayout>(R.id.tb).getChildAt(
                        2
                    ) as TableRow
                    if (hourLabelRow.childCount > 0) {
                        hourLabelRow.getChildAt(ColumnIndex).visibility = View.VISIBLE
                    }
                    val slot = UISlotslist[i]
                    val id0 = slot.meeting0.id
                    val id1 = slot.meeting15.id
                    val id2 = slot.meeting30.id
                    val id3 = slot.meeting45.id

                    val meetings = uISlotsBd.getMeetingsList(slot)

                    // The multi panel is chosen when a quarter holds a meeting whose id differs
                    // from the one before it. Example: meeting0 with id 5 and meeting15 with id 7
                    // satisfy id0 != id1 && id1 != -1, so both meetings are listed.
                    if (slot.meetingTime.id != id0 && id0 != -1
                        || id0 != id1 && id1 != -1 || id1 != id2 && id2 != -1 || id2 != id3 && id3 != -1
                    ) {
                        findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.rlMeetingDetails).setVisibility(View.INVISIBLE)
                        findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).setVisibility(View.VISIBLE)

                        findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).alpha = 1f
                        findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).alpha = 0.7f

                        // Up to four meetings from getMeetingsList fill the four entry blocks.
                        // Blocks beyond the list size are set to GONE so the panel shrinks. A
                        // fifth meeting or later is not shown.
                        if (meetings.size < 1) {
                            findViewById<LinearLayout>(R.id.llTitle).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails0).setVisibility(View.GONE)
                            findViewById<View>(R.id.linebreak1).setVisibility(View.GONE)
                        } else {
                            findViewById<LinearLayout>(R.id.llTitle).setVisibility(View.VISIBLE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails0).setVisibility(View.VISIBLE)
                            findViewById<View>(R.id.linebreak1).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tVMeetingWith01).setText(""+meetings.get(0).meeting_type)
                            findViewById<TextView>(R.id.tVMeetingDetails01).setText(meetings.get(0).booking_title)
                            findViewById<TextView>(R.id.tVDuration01).setText(
                                Helper.getHourMinuteInAMPM(meetings.get(0).from_time)+" to "+
                                        Helper.getHourMinuteInAMPM(meetings.get(0).to_time))
                            findViewById<TextView>(R.id.tVParticipants01).setText(meetings.get(0).no_off_attendees+" participants")
                        }
                        if (meetings.size < 2) {
                            findViewById<LinearLayout>(R.id.llTitle02).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails02).setVisibility(View.GONE)
                            findViewById<View>(R.id.linebreak2).setVisibility(View.GONE)
                        } else {
                            findViewById<LinearLayout>(R.id.llTitle02).setVisibility(View.VISIBLE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails02).setVisibility(View.VISIBLE)
                            findViewById<View>(R.id.linebreak2).setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tVMeetingWith02).setText(""+meetings.get(1).meeting_type)
                            findViewById<TextView>(R.id.tVMeetingDetails02).setText(meetings.get(1).booking_title)
                            findViewById<TextView>(R.id.tVDuration02).setText(
                                Helper.getHourMinuteInAMPM(meetings.get(1).from_time)
                                        +" to "+ Helper.getHourMinuteInAMPM(meetings.get(1).to_time))
                            findViewById<TextView>(R.id.tVParticipants02).setText(meetings.get(1).no_off_attendees+" participants")
                        }
                        if (meetings.size < 3) {
                            findViewById<LinearLayout>(R.id.llTitle03).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails03).setVisibility(View.GONE)
                            findViewById<View>(R.id.linebreak3).setVisibility(View.GONE)
                        } else {
                            findViewById<LinearLayout>(R.id.llTitle03).setVisibility(View.VISIBLE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails03).setVisibility(View.VISIBLE)
                            findViewById<View>(R.id.linebreak3).setVisibility(View.VISIBLE)

                            findViewById<TextView>(R.id.tVMeetingWith03).setText(""+meetings.get(2).meeting_type)
                            findViewById<TextView>(R.id.tVMeetingDetails03).setText(meetings.get(2).booking_title)
                            findViewById<TextView>(R.id.tVDuration03).setText(
                                Helper.getHourMinuteInAMPM(meetings.get(2).from_time)+" to "+
                                        Helper.getHourMinuteInAMPM(meetings.get(2).to_time))
                            findViewById<TextView>(R.id.tVParticipants03).setText(meetings.get(2).no_off_attendees+" participants")
                        }
                        if (meetings.size < 4) {
                            findViewById<LinearLayout>(R.id.llTitle04).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails04).setVisibility(View.GONE)
                        } else {
                            findViewById<LinearLayout>(R.id.llTitle04).setVisibility(View.VISIBLE)
                            findViewById<LinearLayout>(R.id.llMeetingDetails04).setVisibility(View.VISIBLE)

                            findViewById<TextView>(R.id.tVMeetingWith04).setText(""+meetings.get(3).meeting_type)
                            findViewById<TextView>(R.id.tVMeetingDetails04).setText(meetings.get(3).booking_title)
                            findViewById<TextView>(R.id.tVDuration04).setText(
                                Helper.getHourMinuteInAMPM(meetings.get(3).from_time)+" to "+
                                        Helper.getHourMinuteInAMPM(meetings.get(3).to_time))
                            findViewById<TextView>(R.id.tVParticipants04).setText(meetings.get(3).no_off_attendees+" participants")
                        }
                        // Both the overlay, starting at 0.7, and the panel, starting at 1, animate
                        // to alpha 0 over 5000 ms. The details therefore vanish after five
                        // seconds, although their visibility stays VISIBLE.
                        val animator =
                            findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).animate().alpha(0f)
                        animator.duration = 5000

                        val animator1 =
                            findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).animate()
                                .alpha(0f)
                        animator1.duration = 5000
                    } else {
                        // With a single meeting in the hour, the slot's main meetingTime fills the
                        // one-meeting panel.
                        val meetingTime = UISlotslist[i].meetingTime
                        findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).setVisibility(View.INVISIBLE)
                        findViewById<RelativeLayout>(R.id.rlMeetingDetails).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).setVisibility(View.VISIBLE)
                        findViewById<RelativeLayout>(R.id.rlMeetingDetails).alpha = 1f
                        findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).alpha = 0.7f

                        findViewById<TextView>(R.id.tVMeetingDetails).setText(meetingTime.booking_title)
                        findViewById<TextView>(R.id.tVDuration).text =
                            Helper.getHourMinuteInAMPM(meetingTime.from_time)+" to "+
                            Helper.getHourMinuteInAMPM(meetingTime.to_time)
                        findViewById<TextView>(R.id.tVParticipants).setText(
                            meetingTime.no_off_attendees+" participants")
                        findViewById<TextView>(R.id.tVMeetingWith).setText(""+meetingTime.meeting_type)

                        val animator =findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).animate().alpha(0f)
                        animator.duration = 5000

                        val animator1 =findViewById<RelativeLayout>(R.id.rlMeetingDetails).animate().alpha(0f)
                        animator1.duration = 5000
                    }
                }
            }
        }
    }

    /**
     * Sets the greeting and weekday once. After that the minute listener keeps them current.
     */
    override fun manipulateViews() {
        findViewById<TextView>(R.id.txtGreetings).setText(Helper.getGreetings())
        findViewById<TextView>(R.id.txtDay).setText(DateFormat.format("EEE", Date()))

    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    /**
     * Rebuilds the hour table from meetingListReceived. It first shows or hides the QR panel. It
     * then rebuilds UISlotslist and works out the hour range from startFrom to endTo and the
     * column weights. The reserved and available counters are updated next. Finally the table's
     * three rows are replaced with new columns for each hour in the range.
     */
    fun generateTimeSlots() {
        if(isQRVisible){
            findViewById<RelativeLayout>(R.id.rlQRSmall).visibility = View.VISIBLE
            // The cached base64 image is reused when present. Otherwise a new QR request is made.
            if(base64.length > 0){
                Helper.loadImageFromBase64(base64,findViewById<ImageView>(R.id.imgQRCode))
            }else{
                generateQR()
            }

        }else{
            findViewById<RelativeLayout>(R.id.rlQRSmall).visibility = View.INVISIBLE
        }
        // end is also passed as 24, and till is 24, so the list always has 25 entries, one for
        // each hour from 0 to 24.
        UISlotslist = getMeetingsListFinal(
            0, 24
                , 24, meetingListReceived
        )



        if (UISlotslist.size > 0) {
            // startFrom and endTo are taken from the first and last hours that have any reserved
            // quarter. With no reserved hour, both keep their previous values.
            val firstSlot: MeetingUISlots? = UISlotslist.firstOrNull {
                it.is_0to15_Reserved || it.is_15to30_Reserved ||
                        it.is_30to45_Reserved || it.is_45to60_Reserved
            }
            if (null != firstSlot) {
                startFrom = Helper.getTime(firstSlot.fromTime)
            }
            val lastSlot: MeetingUISlots? = UISlotslist.lastOrNull {
                it.is_0to15_Reserved || it.is_15to30_Reserved ||
                        it.is_30to45_Reserved || it.is_45to60_Reserved
            }
            if (null != lastSlot) {
                endTo = Helper.getTime(lastSlot.toTime)
            }
        }





        var columLen = 0f
        // Fallback when no range has ever been set. It shows 12 columns starting at the current
        // hour, or at noon once the current hour is past 12. Example: at 15:00 the range is
        // 12..23, and at 09:00 it is 9..20.
        if (startFrom == 0 && endTo == 0) {
            if (currentHour > 12) {
                startFrom = 12
            } else {
                startFrom = currentHour
            }
            endTo = startFrom + 11
        }

        // columLen is the column count minus one. Example: a range of 8..22 gives columLen 14 and
        // 15 columns.
        if (endTo - startFrom  > 12) {
            columLen = ((endTo) - startFrom).toFloat()
        } else {
            // A short range starting after noon is redrawn as the afternoon block. startFrom is
            // pulled back to 12, and endTo becomes 23 whenever it is below 24. Example: meetings
            // from 14 to 16 give the columns 12..23.
            if (startFrom > 12) {
                val totalAddedInStart = startFrom - 12
                startFrom -= totalAddedInStart
                if (endTo - 12 < 12) {
                    endTo = 23
                }
            }else {
                // A short morning range is stretched to include the current hour and then padded
                // at the end to 12 columns. Example: meetings from 9 to 11 at 10:00 give a span of
                // 2, so endTo becomes 11 + 9 = 20.
                if (currentHour < startFrom) {
                    startFrom = currentHour
                }
                if (currentHour > endTo) {
                    endTo = currentHour
                }
                val totalTimeSlots = endTo - startFrom
                if (totalTimeSlots < 12) {
                    endTo += 11 - totalTimeSlots
                } else {
                    columLen += (endTo - startFrom).toFloat()
                }

            }
            // Short ranges always end with columLen of at least 11, so the three rows are weighted
            // for no fewer than 12 columns.
            if (columLen < 11) {
                columLen = 11f
            }
        }

        // Only hours with all four quarters reserved count as reserved. A partly booked hour still
        // counts toward the available figure.
        val reserved = UISlotslist.filter {
            it.is_0to15_Reserved && it.is_15to30_Reserved && it.is_30to45_Reserved && it.is_45to60_Reserved
        }.size

        findViewById<TextView>(R.id.txtReserve).setText(
            reserved.toString()
        )
        // Available equals the number of columns minus the fully reserved hours. Example: 12
        // columns with 2 full hours show 10.
        findViewById<TextView>(R.id.txtAvailable).setText(
            (columLen.toInt() + 1 - reserved).toString()
        )

        // Every column has weight 1 and each row's weightSum is 1 + columLen, the column count, so
        // all hours share the width equally.
        var currentHourRow = TableRow(context)
        currentHourRow.weightSum = 1 + columLen
        var hourLabelRow = TableRow(context)
        hourLabelRow.weightSum = 1 + columLen
        var otherHoursRow = TableRow(context)
        otherHoursRow.weightSum = 1 + columLen
        val layoutParams = TableLayout.LayoutParams(
            TableLayout.LayoutParams.MATCH_PARENT,
            TableLayout.LayoutParams.WRAP_CONTENT, 1f
        )

        layoutParams.setMargins(0, 5, 0, 0)
        otherHoursRow.layoutParams = layoutParams
        // Each hour gets two slot views built from the same layout, one in the current-hour row
        // and one in the other-hours row. Only one of the pair is visible, so the current hour
        // stands apart from the rest. A text label for the hour goes in the third row.
        for (i in startFrom..endTo) {
            val currentHourColumn: RelativeLayout =
                layoutInflater.inflate(R.layout.column_item, null) as RelativeLayout
            val otherHoursColumn: RelativeLayout =
                layoutInflater.inflate(R.layout.column_item, null) as RelativeLayout

            var params = TableRow.LayoutParams().apply {
                width = TableRow.LayoutParams.MATCH_PARENT
                height = resources.getDimensionPixelSize(R.dimen.view_height)
                weight = 1.0f
                marginEnd = resources.getDimensionPixelSize(R.dimen.view_end_margin)
            }
            currentHourColumn.layoutParams = params
            otherHoursColumn.layoutParams = params
            // Indexing by hour requires endTo to be no greater than 24, the last index
            // getMeetingsListFinal produces.
            val slots = UISlotslist[i]
            val view = currentHourColumn.findViewById<CustomView>(R.id.slotView)
            val view1 = otherHoursColumn.findViewById<CustomView>(R.id.slotView)
            val hourLabelColumn: RelativeLayout =
                layoutInflater.inflate(R.layout.column__item_text, null) as RelativeLayout


            val textViewTime = hourLabelColumn.findViewById<TextView>(R.id.txtTime)

            view.setValues(
                slots.is_0to15_Reserved,
                slots.is_15to30_Reserved,
                slots.is_30to45_Reserved,
                slots.is_45to60_Reserved
            )
            view1.setValues(
                slots.is_0to15_Reserved,
                slots.is_15to30_Reserved,
                slots.is_30to45_Reserved,
                slots.is_45to60_Reserved
            )
            // The column is raised when the slot's start hour, as given by Helper.getTime, equals
            // currentHour.
            if (Helper.getTime(slots.fromTime) != currentHour) {
                currentHourColumn.visibility = View.INVISIBLE
                otherHoursColumn.visibility = View.VISIBLE
            } else {
                currentHourColumn.visibility = View.VISIBLE
                otherHoursColumn.visibility = View.INVISIBLE
            }
            // Only hours with at least one reserved quarter get click handlers. The slot is stored
            // as each column's tag and read back in the handler.
            if (!slots.is_0to15_Reserved && !slots.is_15to30_Reserved &&
                !slots.is_30to45_Reserved && !slots.is_45to60_Reserved
            ) {
                textViewTime.setTextColor(resources.getColor(R.color.colorAvailableTime))
            } else {
                textViewTime.setTextColor(resources.getColor(R.color.colorAvailableTime))
                currentHourColumn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val slots = view?.tag as MeetingUISlots
                        highlightSlotsWithID(slots)
                    }

                })
                otherHoursColumn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val slots = view?.tag as MeetingUISlots
                        highlightSlotsWithID(slots)
                    }
                })

                // Only the other-hours column changes its background to blue on focus and back to
                // white on blur, which marks the selected hour during key or remote navigation.
                otherHoursColumn.onFocusChangeListener =
                    View.OnFocusChangeListener { focusedView, hasFocus ->
                        if (hasFocus) {
                            focusedView.setBackgroundColor(ContextCompat.getColor(focusedView.context, R.color.blue))
                        } else {
                            focusedView.setBackgroundColor(ContextCompat.getColor(focusedView.context, R.color.white))
                        }
                    }
            }

            textViewTime.setText(Helper.getAMPM(slots.from))
            currentHourColumn.setTag(slots)
            currentHourRow.addView(currentHourColumn)

            otherHoursColumn.setTag(slots)
            otherHoursRow.addView(otherHoursColumn)
            params = TableRow.LayoutParams().apply {
                width = TableRow.LayoutParams.MATCH_PARENT
                height = resources.getDimensionPixelSize(R.dimen.view_height)
                weight = 1.0f
            }
            params.setMargins(0, 5, 0, 0)

            hourLabelColumn.layoutParams = params
            hourLabelRow.addView(hourLabelColumn)
        }

        // The table is emptied and refilled on every call, so the child indexes used by the
        // highlight methods always match the current startFrom..endTo range.
        findViewById<TableLayout>(R.id.tb).removeAllViews()
        findViewById<TableLayout>(R.id.tb).addView(currentHourRow)
        findViewById<TableLayout>(R.id.tb).addView(otherHoursRow)
        findViewById<TableLayout>(R.id.tb).addView(hourLabelRow)
    }

    /**
     * Opens the detail overlay for a tapped reserved column. It raises every column from startFrom
     * whose main or first-quarter meeting matches the first or last entry from
     * getMeetingsList(slot). It then shows the single or multi panel depending on how many
     * meetings that list holds. meetings[0] is read without a size check, so getMeetingsList must
     * return at least one entry for a reserved slot.
     */
    fun highlightSlotsWithID(slot: MeetingUISlots) {
        val meetings: ArrayList<MeetingTime> = uISlotsBd.getMeetingsList(slot)

        for (i in startFrom..UISlotslist.size-1) {

            if ((UISlotslist[i].meetingTime.id == meetings[meetings.size-1].id) ||
                    UISlotslist[i].meeting0.id == meetings[meetings.size-1].id ||
                    UISlotslist[i].meetingTime.id == meetings[0].id
            ) {

                val ColumnIndex = i - startFrom
                val currentHourRow = findViewById<TableLayout>(R.id.tb).getChildAt(
                    0
                ) as TableRow
                if (currentHourRow.childCount > 0) {
                    currentHourRow.getChildAt(ColumnIndex).visibility = View.VISIBLE
                }

                val otherHoursRow = findViewById<TableLayout>(R.id.tb).getChildAt(
                    1
                ) as TableRow
                if (otherHoursRow.childCount > 0) {
                    otherHoursRow.getChildAt(ColumnIndex).visibility = View.INVISIBLE
                }
                val hourLabelRow = findViewById<TableLayout>(R.id.tb).getChildAt(
                    2
                ) as TableRow
                if (hourLabelRow.childCount > 0) {
                    hourLabelRow.getChildAt(ColumnIndex).visibility = View.VISIBLE
                }
            }
            // When findMeeting finds the first meeting's slot and that slot has a 45-minute
            // meeting, the first entry's start is replaced with that meeting's start. This is
            // repeated on each loop pass with the same inputs.
            val startMeeting = uISlotsBd.findMeeting(meetings[0].id,UISlotslist)
            if(startMeeting != null && startMeeting.meeting45.from_time.length > 0 &&
                startMeeting.meeting45.id != -1){
                meetings[0].from_time = startMeeting.meeting45.from_time
            }
        }
        // The last entry takes its start and end from the tapped slot's main meetingTime, so the
        // displayed times follow that slot's record.
        meetings[meetings.size-1].from_time = slot.meetingTime.from_time
        meetings[meetings.size-1].to_time = slot.meetingTime.to_time
        if(meetings.size == 1){
            findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).setVisibility(View.INVISIBLE)
            findViewById<RelativeLayout>(R.id.rlMeetingDetails).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rlMeetingDetails).alpha = 1f
            findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).alpha = 0.7f

            findViewById<TextView>(R.id.tVMeetingDetails).setText(meetings[0].booking_title)
            findViewById<TextView>(R.id.tVDuration).setText(
                Helper.getHourMinuteInAMPM(meetings[0].from_time)+" to "+
                        Helper.getHourMinuteInAMPM(meetings[0].to_time))
            findViewById<TextView>(R.id.tVParticipants).setText(meetings[0].no_off_attendees+" participants")
            findViewById<TextView>(R.id.tVMeetingWith).setText(""+meetings[0].meeting_type)

            val animator =findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).animate().alpha(0f)
            animator.duration = 5000

            val animator1 =findViewById<RelativeLayout>(R.id.rlMeetingDetails).animate().alpha(0f)
            animator1.duration = 5000
        }
        // The multi panel shows at most the first four meetings. Entries missing from the list are
        // set to GONE, and both views fade to alpha 0 over 5000 ms.
        if (meetings.size> 1) {
            findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rlMeetingDetails).setVisibility(View.INVISIBLE)
            findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).setVisibility(View.VISIBLE)

            findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).alpha = 1f
            findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).alpha = 0.7f

            if (meetings.size < 1) {
                findViewById<LinearLayout>(R.id.llTitle).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llMeetingDetails0).setVisibility(View.GONE)
                findViewById<View>(R.id.linebreak1).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llTitle).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.llMeetingDetails0).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.linebreak1).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tVMeetingWith01).setText(""+meetings.get(0).meeting_type)
                findViewById<TextView>(R.id.tVMeetingDetails01).setText(meetings.get(0).booking_title)
                findViewById<TextView>(R.id.tVDuration01).setText(
                    Helper.getHourMinuteInAMPM(meetings.get(0).from_time)+" to "+
                            Helper.getHourMinuteInAMPM(meetings.get(0).to_time))
                findViewById<TextView>(R.id.tVParticipants01).setText(meetings.get(0).no_off_attendees+" participants")
            }
            if (meetings.size < 2) {
                findViewById<LinearLayout>(R.id.llTitle02).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llMeetingDetails02).setVisibility(View.GONE)
                findViewById<View>(R.id.linebreak2).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llTitle02).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.llMeetingDetails02).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.linebreak2).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tVMeetingWith02).setText(""+meetings.get(1).meeting_type)
                findViewById<TextView>(R.id.tVMeetingDetails02).setText(meetings.get(1).booking_title)
                findViewById<TextView>(R.id.tVDuration02).setText(
                    Helper.getHourMinuteInAMPM(meetings.get(1).from_time)
                            +" to "+ Helper.getHourMinuteInAMPM(meetings.get(1).to_time))
                findViewById<TextView>(R.id.tVParticipants02).setText(meetings.get(1).no_off_attendees+" participants")
            }
            if (meetings.size < 3) {
                findViewById<LinearLayout>(R.id.llTitle03).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llMeetingDetails03).setVisibility(View.GONE)
                findViewById<View>(R.id.linebreak3).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llTitle03).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.llMeetingDetails03).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.linebreak3).setVisibility(View.VISIBLE)

                findViewById<TextView>(R.id.tVMeetingWith03).setText(""+meetings.get(2).meeting_type)
                findViewById<TextView>(R.id.tVMeetingDetails03).setText(meetings.get(2).booking_title)
                findViewById<TextView>(R.id.tVDuration03).setText(
                    Helper.getHourMinuteInAMPM(meetings.get(2).from_time)+" to "+
                            Helper.getHourMinuteInAMPM(meetings.get(2).to_time))
                findViewById<TextView>(R.id.tVParticipants03).setText(meetings.get(2).no_off_attendees+" participants")
            }
            if (meetings.size < 4) {
                findViewById<LinearLayout>(R.id.llTitle04).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llMeetingDetails04).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.llTitle04).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.llMeetingDetails04).setVisibility(View.VISIBLE)

                findViewById<TextView>(R.id.tVMeetingWith04).setText(""+meetings.get(3).meeting_type)
                findViewById<TextView>(R.id.tVMeetingDetails04).setText(meetings.get(3).booking_title)
                findViewById<TextView>(R.id.tVDuration04).setText(
                    Helper.getHourMinuteInAMPM(meetings.get(3).from_time)+" to "+
                            Helper.getHourMinuteInAMPM(meetings.get(3).to_time))
                findViewById<TextView>(R.id.tVParticipants04).setText(meetings.get(3).no_off_attendees+" participants")
            }
            val animator =findViewById<RelativeLayout>(R.id.rlOverlayOfMeetingDetail).animate().alpha(0f)
            animator.duration = 5000

            val animator1 =findViewById<LinearLayout>(R.id.llMeetingDetailsMultiple).animate().alpha(0f)
            animator1.duration = 5000
        }

    }

    /**
     * Builds one MeetingUISlots for each hour from start to till inclusive. A meeting counts for
     * an hour only when its from_time matches exactly "HH:00:00", "HH:15:00", "HH:30:00" or
     * "HH:45:00", with HH zero-padded. A meeting that runs past its hour is carried into the next
     * hour by inserting a copy that starts at the next full hour.
     */
    fun getMeetingsListFinal(
        start: Int,
        end: Int,
        till: Int,
        responseList: List<MeetingTime>
    ): ArrayList<MeetingUISlots> {
        val meetingUISlotsList: ArrayList<MeetingUISlots> = ArrayList()
        // The input is sorted into a private copy, cacheMeetings, so the carried-over copies
        // inserted below never change the caller's list.
        val meetingList = responseList.sortedWith(compareBy<MeetingTime> { it.from_time })

        val cacheMeetings = ArrayList<MeetingTime>()
        cacheMeetings.addAll(meetingList)
        // The output list is still empty at this point, so the check only requires till to be
        // above 0.
        if (meetingUISlotsList.size < till) {
            // The index i doubles as the list position, because one entry is added per pass
            // starting from an empty list. The get(i - 1) lookup below depends on start being 0.
            for (i in start..till) {
                var ui: MeetingUISlots = MeetingUISlots()
                var is0to15 = false
                var is15to30 = false
                var is30to45 = false
                var is45to60 = false
                var fromTime = ""
                var meetingTimeTemp: MeetingTime? = null
                ui.rowNumber = 0
                //0min
                var meeting: MeetingTime? = cacheMeetings.firstOrNull {
                    it.from_time.equals(String.format("%02d", i) + ":00:00")
                }
                // Each quarter that matches is passed to loadMeetingUI with the same ui. The local
                // flags below only decide whether the hour is treated as empty.
                if (null != meeting) {
                    meetingTimeTemp = meeting
                    uISlotsBd.loadMeetingUI(
                        meeting.from_time, meeting.to_time
                        , meeting, ui
                    )

                    // fromTime keeps the start of the earliest matching quarter in the hour, while
                    // meetingTimeTemp ends up holding the latest one.
                    if (fromTime.isEmpty()) {
                        fromTime = meetingTimeTemp.from_time
                    }

                    is0to15 = true
                }

                //15min
                meeting = cacheMeetings.firstOrNull {
                    it.from_time.equals(String.format("%02d", i) + ":15:00")
                }
                if (null != meeting) {
                    meetingTimeTemp = meeting
                    uISlotsBd.loadMeetingUI(
                        meeting.from_time, meeting.to_time
                        , meeting, ui
                    )
                    if (fromTime.isEmpty()) {
                        fromTime = meetingTimeTemp.from_time
                    }
                    is15to30 = true
                }

                //30min
                meeting = cacheMeetings.firstOrNull {
                    it.from_time.equals(String.format("%02d", i) + ":30:00")
                }
                if (null != meeting) {
                    meetingTimeTemp = meeting
                    uISlotsBd.loadMeetingUI(
                        meeting.from_time, meeting.to_time
                        , meeting, ui
                    )

                    if (fromTime.isEmpty()) {
                        fromTime = meetingTimeTemp.from_time
                    }
                    is30to45 = true
                }

                //45min
                meeting = cacheMeetings.firstOrNull {
                    it.from_time.equals(String.format("%02d", i) + ":45:00")
                }
                if (null != meeting) {
                    meetingTimeTemp = meeting
                    uISlotsBd.loadMeetingUI(
                        meeting.from_time, meeting.to_time
                        , meeting, ui
                    )

                    if (fromTime.isEmpty()) {
                        fromTime = meetingTimeTemp.from_time
                    }

                    is45to60 = true
                }

                // Only the last matching quarter decides the carry-over and ui.meetingTime.
                if (null != meetingTimeTemp) {
                    // a meeting running past this hour continues in the next hour's slot
                    if (Helper.getTime(meetingTimeTemp.to_time) - Helper.getTime(meetingTimeTemp.from_time) > 0) {
                        // The copy is inserted right after the original, ahead of any later
                        // meetings, so the next hour's firstOrNull lookup on ":00:00" finds it
                        // first. Example: 10:30–11:45 marks hour 10 at :30. A copy from "11:00:00"
                        // to 11:45 then marks hour 11 at :00, and since its hours no longer
                        // differ, the chain stops there.
                        val afterIndex = cacheMeetings.indexOf(meetingTimeTemp) + 1
                        // Copying keeps the original's from_time intact. Only the inserted entry
                        // gets the next hour's start.
                        val cacheMeeting = meetingTimeTemp.deepCopy()
                        ui.meetingTime = meetingTimeTemp
                        cacheMeeting.from_time = String.format("%02d", i + 1) + ":00:00"
                        cacheMeetings.add(afterIndex, cacheMeeting)
                    } else {
                        ui.meetingTime = meetingTimeTemp
                    }
                    // When the previous hour's slot holds the same meeting id, this hour reuses
                    // that MeetingTime object. Every hour of a meeting therefore shares one record
                    // with the true start. Example: hour 11 above ends up with the 10:30 start
                    // rather than the copy's 11:00.
                    if (i != 0) {
                        if (ui.meetingTime.id != -1 && meetingUISlotsList.get(i - 1).meetingTime.id == ui.meetingTime.id) {
                            ui.meetingTime = meetingUISlotsList.get(i - 1).meetingTime
                        }
                    }
                }

                // A slot for an hour with no meeting spans HH:00:00 to HH:59:00 and carries five
                // fresh MeetingTime objects in place of meeting data.
                if (!is0to15
                    && !is15to30
                    && !is30to45
                    && !is45to60
                ) {
                    val fromTime = String.format("%02d", i) + ":00:00"
                    val toTime = String.format("%02d", i) + ":59:00"
                    ui = MeetingUISlots(
                        is0to15,
                        is15to30,
                        fromTime,
                        toTime,
                        i,
                        i + 1,
                        is30to45,
                        is45to60,
                        false,
                        false,
                        0,
                        MeetingTime(),
                        MeetingTime(),
                        MeetingTime(),
                        MeetingTime(),
                        MeetingTime()
                    )


                } else {
                    // A booked hour starts at its earliest matching quarter. from and to are the
                    // hours taken from that start and from the main meeting's end.
                    ui.fromTime = fromTime
                    ui.from = Helper.getTime(ui.fromTime)
                    ui.to = Helper.getTime(ui.meetingTime.to_time)
                }
                meetingUISlotsList.add(ui)
            }
        }

        // Returns a list with one slot per hour from start to till, in hour order.
        return meetingUISlotsList
    }

    /**
     * Requests a QR image for this device. The size is the _30sdp dimension converted to pixels
     * and used for both width and height. The reply is a data URL, and the part after "base64," is
     * cached in base64 and shown in imgQRCode. Failures are only logged, so generateTimeSlots
     * tries again while the cache is empty and the QR panel is enabled.
     */
    fun generateQR(){
        val size = resources.getDimension(R.dimen._30sdp).toInt()
        if(Helper.isNetworkConnected(context)){
            webServiceHelper.getQR(size,size,Globals.uniqueID,object : Callback<String>{
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.i("Meeting Room",""+t.message)
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.body() != null) {
                        val dataUrl = response.body()
                        // Adding 7 skips the length of "base64," itself, so only the encoded image
                        // data remains.
                        base64 = dataUrl!!.substring(dataUrl.indexOf("base64,")+7,dataUrl.length)
                        Helper.loadImageFromBase64(base64,
                            findViewById<ImageView>(R.id.imgQRCode))

                    }
                }

            })
        }
    }

    /**
     * Provides the content layout for this screen.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_available_booking
    }
}
