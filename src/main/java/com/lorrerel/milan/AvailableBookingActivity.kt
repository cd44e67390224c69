/*
 * Drives a meeting-room display screen: it polls a web service every five seconds for today's
 * bookings and turns them into a row of hourly slot columns. It also switches the header between a
 * current-meeting view and an available view each time the clock reports a minute change.
 * getMeetingArray stores the fetched bookings and the hour window in startFrom and endTo, then
 * calls generatetimeSlots. generatetimeSlots rebuilds MeetingUIlist (one entry per hour column)
 * and redraws the three table rows. The minute listener and the click handler highlightSlots both
 * read that same list, so they always reflect the most recent poll.
 */
package com.lorrerel.milan

import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.TableRow
import android.widget.TextView
import androidx.core.view.get
import com.custom_enums.Time
import com.lorrerel.milan.custom_listner.OnMinuteListener
import com.lorrerel.milan.models.GetMeetingDisplayDitail
import com.lorrerel.milan.models.MeetingTime
import com.lorrerel.milan.models.MeetingUI
import com.lorrerel.milan.models.MeetingUISlots
import com.lorrerel.milan.models.ObjectResponse
import com.lorrerel.milan.utils.Constants
import com.lorrerel.milan.utils.Globals
import com.lorrerel.milan.utils.Helper
import com.lorrerel.milan.utils.SharedPrefHelper
import com.lorrerel.milan.webservices.WebServiceHelper
import kotlinx.android.synthetic.main.activity_available_booking.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AvailableBookingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Initialised in initViews, so initViews must run before any other method here reads the
     * stored display name.
     */
    lateinit var SPrefHelper: SharedPrefHelper
    private lateinit var webServiceHelper: WebServiceHelper
    /**
     * One entry per displayed hour column, in hour order. An empty meetingTime marks a free hour,
     * and a booked entry carries the hour label produced by Helper.getAMPM.
     */
    private var MeetingUIlist = ArrayList<MeetingUI>()
    /**
     * Set only by the minute listener, so it stays 0 until the clock first reports a time. The
     * slot window and the column markers both depend on it.
     */
    var currentHour = 0
    val AVAILABE_AFTER = "Available after"
    /**
     * Used as the prefix of txtTimeLeft, together with AVAILABE_AFTER, when
     * showCurrentMeetingLayout builds the countdown text.
     */
    val NEXT_MEETING = "Next meeting will start in"
    /**
     * startFrom and endTo hold the hour window of the table. They persist between polls, and
     * generatetimeSlots only recomputes them from currentHour when both are still 0.
     */
    var startFrom = 0
    var endTo = 0
    /**
     * Remembers the last light state that was sent, so changeLEDColor is called only when the
     * state actually changes. 2 is set for a running meeting, 3 for a different meeting starting
     * in the next hour, and 4 for available. Starting at 4 means no call is made while the room
     * stays available.
     */
    var LED_LIGHT = 4

    /**
     * Each branch of this listener ends by setting exactly one of three display states: a current
     * meeting, an upcoming meeting, or available for booking. A meeting is looked up by matching
     * its meetingTime against Helper.getAMPM of the hour.
     */
    var onMinuteListener: OnMinuteListener? = object : OnMinuteListener {
        override fun onMinutechanged(hour: Int, minute: Int) {
            // Stored before the lookups below, because showCurrentMeetingLayout's hour count and
            // generatetimeSlots' window both read currentHour.
            currentHour = hour
            txtGreetings.text = Helper.getGreetings()

            txtDay.text = DateFormat.format("EEE", Date())
            // Hours 0 to 11 show AM and 12 to 23 show PM. The same text goes to the large clock
            // and the small clock.
            txtTimeSelect.text = if (hour < 12) "AM" else "PM"

            txtDaySmall.text = DateFormat.format("EEE", Date())
            txtTimeSelectSmall.text = if (hour < 12) "AM" else "PM"
            //region "When Minute is 45"
            if (minute >= 45 && MeetingUIlist.size > 0) {
                //region Check if substeq meeting is there
                //if meeting in next 15 is here
                if (MeetingUIlist.any { it.meetingTime == "" + Helper.getAMPM(hour + 1) }) {
                    // From minute 45 onward, a booking in the next hour is checked for being the
                    // same booking as the current one by comparing meetingDuration texts. If the
                    // current hour has no entry, the null value differs from the next entry's
                    // text, so this branch is taken.
                    if (MeetingUIlist.firstOrNull { it.meetingTime == "" + Helper.getAMPM(hour) }?.meetingDuration !=
                            MeetingUIlist.firstOrNull { it.meetingTime == "" + Helper.getAMPM(hour + 1) }?.meetingDuration
                    ) {
                        //check if current
                        val detailedMeetingUI =
                            MeetingUIlist.firstOrNull { it.meetingTime == "" + Helper.getAMPM(hour) }
                        // Minutes left until the next hour. For example, at minute 50 this is 10
                        // and the text reads "Next meeting will start in 10 minutes", while at
                        // minute 59 it reads "1 minute".
                        var min = 60 - minute
                        val minuteDisplay = if (min > 1) "minutes" else "minute"
                        txtAvailableBooking.text =
                            "Next meeting will start in $min $minuteDisplay"
                        // The current meeting is still shown, but its countdown uses NEXT_MEETING
                        // as the prefix so the label announces the next booking.
                        if (detailedMeetingUI != null) {
                            val MeetingHourDisplay = detailedMeetingUI.meetingTill - currentHour
                            showCurrentMeetingLayout(detailedMeetingUI, MeetingHourDisplay, min,NEXT_MEETING)
                        }

                        if(LED_LIGHT!=3){
                            LED_LIGHT=3
                            changeLEDColor(163, LED_LIGHT)
                        }
                        // Returning here keeps the available-for-booking branch further down from
                        // overwriting the upcoming-meeting view.
                        return
                    } else {
                        //show current meeting
                        val detailedMeetingUI =
                            MeetingUIlist.firstOrNull { it.meetingTime == "" + Helper.getAMPM(hour) }
                        // The same booking continues into the next hour, so the display keeps
                        // showing it as running. meetingTill minus currentHour carries the
                        // remaining whole hours.
                        if (detailedMeetingUI != null) {
                            val MeetingHourDisplay = detailedMeetingUI.meetingTill - currentHour
                            showCurrentMeetingLayout(
                                detailedMeetingUI,
                                MeetingHourDisplay,
                                60 - minute,
                                AVAILABE_AFTER
                            )
                        }
                        if(LED_LIGHT!=2){
                            LED_LIGHT=2
                            changeLEDColor(161,LED_LIGHT)
                        }

                    }
                    // Ends the minute-45 handling whenever the next hour is booked, whichever of
                    // the two branches above ran.
                    return
                }
                //endRegion

                //region check if meeting is ongoing
                if (MeetingUIlist.any { it.meetingTime == "" + Helper.getAMPM(hour) }) {
                    // From minute 45 with nothing booked next hour, a meeting in the current hour
                    // still counts down to the end of the hour.
                    val detailedMeetingUI =
                        MeetingUIlist.firstOrNull { it.meetingTime == "" + Helper.getAMPM(hour) }
                    txtAvailableBooking.text = detailedMeetingUI?.meetingTitle

                    if (detailedMeetingUI != null) {
                        val MeetingHourDisplay = detailedMeetingUI.meetingTill - currentHour
                        showCurrentMeetingLayout(
                            detailedMeetingUI,
                            MeetingHourDisplay,
                            60 - minute,
                            AVAILABE_AFTER
                        )
                    }
                    if(LED_LIGHT!=2){
                        LED_LIGHT=2
                        changeLEDColor(161,LED_LIGHT)
                    }
                    return
                }
                //endregion

                //region No more meetings and so the display is switched to  "Available for Booking" Mode
                txtAvailableBooking.text = "Available for Booking..."
                // The title passed here is what hideCurrentMeetingDisplay writes into
                // txtAvailableBooking. The empty fields are never read.
                hideCurrentMeetingDisplay(MeetingUI("", "Available for Booking...", "", "", "", 0, 0))
                if(LED_LIGHT!=4){
                    LED_LIGHT=4
                    changeLEDColor(162,LED_LIGHT)
                }
                //endRegion
            } else {
                // Before minute 45 only the current hour matters. For example, a booking whose
                // entries run 10 to 11 (meetingTill 11), seen at 10:20, gives 1 hour and 40
                // minutes.
                if (MeetingUIlist.size > 0 && MeetingUIlist.any { it.meetingTime == "" + Helper.getAMPM(hour) }) {
                    val detailedMeetingUI =
                        MeetingUIlist.firstOrNull { it.meetingTime == "" + Helper.getAMPM(hour) }
                    txtAvailableBooking.text = detailedMeetingUI?.meetingTitle
                    if (detailedMeetingUI != null) {
                        val MeetingHourDisplay = detailedMeetingUI.meetingTill - currentHour
                        showCurrentMeetingLayout(
                            detailedMeetingUI,
                            MeetingHourDisplay,
                            60 - minute,
                            AVAILABE_AFTER
                        )
                    }
                    if(LED_LIGHT!=2){
                        LED_LIGHT=2
                        changeLEDColor(161,LED_LIGHT)
                    }
                    return

                } else {
                    //region No more meetings and so the display is switched to  "Available for Booking" Mode
                    txtAvailableBooking.text = "Available for Booking..."
                    // Same available state as in the minute-45 path. The light call is again
                    // guarded by LED_LIGHT.
                    hideCurrentMeetingDisplay(MeetingUI("", "Available for Booking...", "", "", "", 0, 0))
                    if(LED_LIGHT!=4){
                        LED_LIGHT=4
                        changeLEDColor(162,LED_LIGHT)
                    }
                    //endRegion
                }
            }
            //endregion
        }
    }
    /**
     * Bookings from the last successful poll. generatetimeSlots uses it when it is non-empty and
     * falls back to a blank 12-slot list when it is empty.
     */
    private var meetingListReceived: ArrayList<MeetingTime> =
        ArrayList<MeetingTime>()//fetched from server
    /**
     * Replaced in onResume and cancelled in onPause. A cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    var timer = Timer()
    /**
     * Restores the last known display name from preferences so the venue text shows before the
     * first poll answers.
     */
    override fun initViews() {
        SPrefHelper = SharedPrefHelper(this)
        txtMetingAvenue.text = SPrefHelper.getSharedPref(Constants.PREFNAME).getString(
            Constants.DISPLAY_KEY,
            ""
        )
        // Registering the minute listener here and again in onResume lets the onPause
        // unregistration be undone when the screen comes back.
        digitalClock.setOnTimechangeListner(onMinuteListener)
        imgExit.setOnClickListener(this)
        webServiceHelper = WebServiceHelper()
    }

    override fun onResume() {
        super.onResume()
        // A fresh Timer is needed on each resume because onPause cancels the old one.
        timer = Timer()
        // Polls immediately with a delay of 0 and then every 5000 ms. getMeetingArray runs on the
        // timer's own thread and only enqueues the network call.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                getMeetingArray()
            }
        }, 0, 5000) //call every 5 seconds
        digitalClock.setOnTimechangeListner(onMinuteListener)

    }

    /**
     * Stops minute updates and polling while the activity is paused, so no view work is triggered
     * in the background.
     */
    override fun onPause() {
        super.onPause()
        digitalClock.setOnTimechangeListner(null)
        timer.cancel()
    }

    //set current meetig layout when an ongoing meeting is there
    fun showCurrentMeetingLayout(
        meetingUI: MeetingUI,
        hourDifference: Int,
        MeetingMinuteDisplay: Int,
        timerText: String
    ) {
        // Shows the current-meeting panels and hides the large clock, then builds txtTimeLeft from
        // the prefix, the hours and the minutes.
        rlMeetingCurrent.visibility = View.VISIBLE
        rlMeetingParticipants.visibility = View.VISIBLE
        rlSmallClock.visibility = View.VISIBLE
        rlTime.visibility = View.INVISIBLE
        txtParticipants.text = meetingUI.participants
        txtMeetingType.text = meetingUI.meetingType+" "
        txtMeetingTitle.text = meetingUI.meetingTitle
        rlOccupied.visibility = View.VISIBLE
        txtDuration.text = meetingUI.meetingDuration
        // The occupied banner is the stored display name followed by "-Occupied".
        txtOccupied.text = "${SPrefHelper.getSharedPref(Constants.PREFNAME).getString(Constants.DISPLAY_KEY,
            ""
        )}-Occupied"
        // The hour part is left out below 1. For example, 0 hours and 15 minutes gives "Available
        // after 15 minute", while 2 hours gives " 2 hour".
        var timeHourDisplay = if (hourDifference < 1) "" else " $hourDifference hour"
        // With at least one hour left, a full 60 minutes shows as " 0 minute". For example, 2 and
        // 60 give "Available after 2 hour 0 minute".
        var timeMinuteDisplay =
            if (hourDifference >= 1 && MeetingMinuteDisplay == 60) " 0 minute" else " $MeetingMinuteDisplay minute"
        //ends in {hourDifference} hour {MeetingMinuteDisplay} minute
        txtTimeLeft.text = "$timerText$timeHourDisplay$timeMinuteDisplay"

    }

    //show this when no meeting is currently going on in the display or No meeting is scheduled
    fun hideCurrentMeetingDisplay(meetingUI: MeetingUI) {
        // Reverses the visibility settings of showCurrentMeetingLayout, putting the large clock
        // back and hiding the meeting panels.
        rlMeetingCurrent.visibility = View.INVISIBLE
        rlMeetingParticipants.visibility = View.INVISIBLE
        rlSmallClock.visibility = View.INVISIBLE
        rlTime.visibility = View.VISIBLE
        txtAvailableBooking.text = meetingUI.meetingTitle
        rlOccupied.visibility = View.INVISIBLE


    }


    //region "Get the meeting time array here and get the display booking details"
    fun getMeetingArray() {
        // Asks the server for today's bookings using the date formatted as yyyy-MM-dd and the
        // device id from Globals.
        val dateX = Helper.getDateFormatCalender("yyyy-MM-dd", Calendar.getInstance())
        Log.i("Date","Date"+dateX)
        webServiceHelper.getDisplayTime(Globals.uniqueID,dateX,"",object : Callback<ObjectResponse<GetMeetingDisplayDitail>>
        {
            // A network failure is only logged. The table and the hour window keep whatever the
            // previous poll produced.
            override fun onFailure(
                call: Call<ObjectResponse<GetMeetingDisplayDitail>>,
                t: Throwable
            ) {
                Log.i("Date","Meeting Time Error:"+t.message)
            }

            override fun onResponse(
                call: Call<ObjectResponse<GetMeetingDisplayDitail>>,
                response: Response<ObjectResponse<GetMeetingDisplayDitail>>
            ) {
                // responseId 0 means the booking list is present, 2 clears the bookings, and 3
                // removes the device registration. Any other id leaves the display unchanged.
                if (response.isSuccessful&&response.body()!=null) {
                    if(response.body()?.response!=null && response.body()?.response?.responseId==0) {
                        // The display name sent by the server replaces the stored one only when it
                        // differs, and the venue label is refreshed from the stored value.
                        if (SPrefHelper.getSharedPref(Constants.PREFNAME).getString(
                                Constants.DISPLAY_KEY,
                                ""
                            ) != response.body()?.response?.responseDesc
                        ) {
                            val editor = SPrefHelper.getSharedPref(Constants.PREFNAME).edit()
                            editor.putString(
                                Constants.DISPLAY_KEY,
                                response.body()?.response?.responseDesc
                            )
                            editor.commit()
                            editor.apply()

                            txtMetingAvenue.text = SPrefHelper.getSharedPref(Constants.PREFNAME).getString(
                                Constants.DISPLAY_KEY,
                                ""
                            )
                        }

                        // A non-empty list replaces meetingListReceived. An empty list leaves the
                        // previous meetingListReceived in place before generatetimeSlots runs.
                        if(response.body()?.result?.list_of_meetings!=null&&response.body()?.result?.list_of_meetings!!.size>0)
                        {
                            var meetingList=response.body()?.result!!.list_of_meetings
                            meetingListReceived=ArrayList()
                            // Sorted by from_time as text, so the first item gives startFrom. The
                            // hour window begins at the earliest start.
                            for (item in meetingList.sortedBy{
                                it.from_time
                            }) {
                                if(meetingListReceived.size==0)
                                {
                                    startFrom=Helper.getTime(item.from_time)
                                }

                                meetingListReceived.add(item)
                            }
                            // endTo comes from the to_time of the booking that starts last, which
                            // is the last one in start order.
                            endTo= Helper.getTime(meetingListReceived.last().to_time)

                            Log.i("Date","start:"+startFrom+"  End:"+endTo)
                            generatetimeSlots()
                        }
                        else
                        {
                            generatetimeSlots()
                        }

                    }
                    else if(response.body()?.response!=null && response.body()?.response?.responseId==2) {
                        // Same display-name refresh as the responseId 0 branch. After it the
                        // booking list is cleared, so generatetimeSlots draws the blank 12-slot
                        // table.
                        if (SPrefHelper.getSharedPref(Constants.PREFNAME).getString(
                                Constants.DISPLAY_KEY,
                                ""
                            ) != response.body()?.response?.responseDesc
                        ) {
                            val editor = SPrefHelper.getSharedPref(Constants.PREFNAME).edit()
                            editor.putString(
                                Constants.DISPLAY_KEY,
                                response.body()?.response?.responseDesc
                            )
                            editor.commit()
                            editor.apply()

                            txtMetingAvenue.text = SPrefHelper.getSharedPref(Constants.PREFNAME).getString(
                                Constants.DISPLAY_KEY,
                                ""
                            )
                        }

                        meetingListReceived= ArrayList()
                        generatetimeSlots()
                    }

                    else if(response.body()?.response!=null&&response.body()?.response?.responseId==3)
                    {
                        // The device is treated as unregistered: the stored display name is
                        // removed, and the registration screen opens with the back stack cleared.
                        var preferences = SharedPrefHelper(context)
                        var  editor=preferences.getSharedPrefEditor(Constants.PREFNAME)
                        editor.remove(Constants.DISPLAY_KEY)
                        editor.commit()
                        editor.apply()
                        startActivityClearStack(RegisterYourDeviceActivity::class.java)
                        finish()
                    }
                }
                else
                {
                    // An unsuccessful HTTP response or a missing body also produces the blank
                    // table.
                    meetingListReceived= ArrayList()
                    generatetimeSlots()
                }


            }
        })
    }
    //endRegion


    //region "When half hour meeting"
    fun loadListFromServerResponseHalf(responseList:ArrayList<MeetingTime>,startHour: Int, endHour: Int, slotHour: Int) {
        // Builds MeetingUIlist only from bookings whose from_time has "30" at characters 2 to 3.
        // It adds one entry for each such booking's start hour and leaves out hours with no match.
        MeetingUIlist=ArrayList()
        var startHourTemp=startHour
        var lastItem: MeetingTime?
        var responseList=responseList.sortedBy{
            it.from_time
        }
        // Steps one hour at a time from startHour to endHour inclusive, looking for a booking that
        // starts in each hour.
        while(startHourTemp<=endHour)
        {
            lastItem =
                responseList.firstOrNull { Helper.getTime(it.from_time) == startHourTemp }
            if (lastItem != null) {

                //region Variable Declaration
                var endLastTime =
                    if (Helper.getTime(lastItem.to_time) == 23) Helper.getTime(lastItem.to_time) else Helper.getTime(
                        lastItem.to_time
                    ) - 1
                var startFirstTime = startHourTemp
                val appendText =
                    "From ${Helper.getAMPM(startFirstTime)} to ${Helper.getAMPM(endLastTime + 1)}"
                // The span in hours between the start hour and the end hour. For example, a start
                // of 10 with an end mapped to 11 gives 2.
                val durations = (endLastTime+1) - startFirstTime
                //endregion
                if (startFirstTime <= endLastTime) {
                    for (item in startFirstTime..endLastTime) {
                        // The entry is added only for the booking's own start hour and only when
                        // the characters at positions 2 and 3 of from_time are "30".
                        if (Helper.getTime(lastItem.from_time) == item&&lastItem.from_time.substring(2,4)=="30") {
                            MeetingUIlist.add(
                                MeetingUI(
                                    Helper.getAMPM(item),
                                    lastItem.booking_title,
                                    appendText,
                                    lastItem.meeting_type,
                                    lastItem.no_off_attendees,
                                    durations.toInt(),
                                    0
                                )

                            )
                        }

                    }

                }

            }
            startHourTemp++
        }
    }
    //endregion

    //region "Get List from Webservice of slot booked"
    fun loadListFromServerResponse(responseList:ArrayList<MeetingTime>,startHour: Int, endHour: Int, slotHour: Int) {
        // Fills MeetingUIlist with one entry per hour from startHour onward. A booking spreads its
        // details over every hour it covers, and each free hour gets an empty entry. The list is
        // then padded up to slotHour + 1 entries.
        MeetingUIlist=ArrayList()
        var startHourTemp=startHour
        lateinit var lastItem: MeetingTime
        var responseList=responseList.sortedBy{
            it.from_time
        }
        // startHourTemp can jump ahead inside the loop when a multi-hour booking is added, so that
        // its later hours are not scanned again.
        while(startHourTemp<=endHour)
        {
            // Only the first booking in start order that begins in this hour is used, because of
            // the break below.
            var isAdded=false
            for (item in responseList){
                // A 10:00 to 12:00 booking gives an endLastTime of 11. A to_time in hour 23 that
                // is not on the hour keeps 23 as the last hour covered.
                if (Helper.getTime(item.from_time) == startHourTemp) {
                    lastItem=item
                    //region Variable Declaration
                    var endLastTime =
                        if (Helper.getTime(lastItem.to_time) == 23&&lastItem.to_time.substring(3,5) != "00") Helper.getTime(lastItem.to_time) else Helper.getTime(
                            lastItem.to_time
                        ) - 1
                    // For example, a 10:00 to 10:30 booking maps to an end hour of 9, which is
                    // then raised to 10. It therefore gets one entry with a duration of 1.
                    var startFirstTime = startHourTemp
                    // A booking that ends within its start hour still takes that hour's entry.
                    if (endLastTime < startFirstTime) endLastTime = startFirstTime
                    // This text is shared by all entries of one booking, and highlightSlots uses
                    // the shared meetingDuration to find those sibling entries.
                    val appendText =
                        "From ${Helper.getAMPM(startFirstTime)} to ${Helper.getAMPM(endLastTime + 1)}"
                    val durations = (endLastTime+1) - startFirstTime
                    //endregion

                    if (startFirstTime <= endLastTime) {
                        // Every hour of the booking gets its own entry with the same details.
                        // meetingTill stays as endLastTime so the minute listener can count the
                        // remaining hours.
                        for (hour in startFirstTime..endLastTime) {
                            MeetingUIlist.add(
                                MeetingUI(
                                    Helper.getAMPM(hour),
                                    lastItem.booking_title,
                                    appendText,
                                    lastItem.meeting_type,
                                    lastItem.no_off_attendees,
                                    durations.toInt(),
                                    endLastTime
                                )

                            )
                        }

                    }

                    // Skips the hours just filled. For 10 to 12, duration1 is 2 and increment is
                    // 1, so startHourTemp becomes 11 and then 12 after the ++ below. A one-hour
                    // booking has an increment of 0.
                    var duration1= Helper.getTime(lastItem.to_time) - startHourTemp
                    val increment=if(duration1>1) duration1-1 else 0
                    startHourTemp+=increment
                    isAdded=true
                    break
                }
            }

            if(!isAdded) {
                // A free hour adds an empty entry. Once the last entry is the 23:00 one, the walk
                // stops instead.
                if(MeetingUIlist.isEmpty()||MeetingUIlist.last().meetingTime!=Helper.getAMPM(23))
                    MeetingUIlist.add(MeetingUI("", "", "", "", "", 0, 0))
                else
                    break

            }

            startHourTemp++
        }
        //region Add the extra time Slot(which is blank) if there are no meetings on some hours
        if (MeetingUIlist.size <= slotHour) {
            // Pads with empty entries until the size is slotHour + 1. For example, a slotHour of
            // 11 yields 12 entries, one per column.
            var i = MeetingUIlist.size
            while (i <= slotHour) {
                MeetingUIlist.add(MeetingUI("", "", "", "", "", 0, 0))

                i++
            }
        }
        //endregion

    }
    //endregion

    //region "Generate Blank MeetingList of 12 slots"
    fun loadListBlank(): ArrayList<String> {
        // Makes a 12-entry empty list and a window of 12 hours starting at currentHour, capped at
        // 12. For example, at hour 15 the window is 12 to 23, and at hour 9 it is 9 to 20.
        MeetingUIlist=ArrayList()

        var listAvailable = ArrayList<String>()
        startFrom = if (currentHour > 12) 12 else currentHour
        endTo = startFrom + 11
        MeetingUIlist.clear()
        // Also empties meetingListReceived, so later calls to generatetimeSlots stay blank until a
        // poll delivers bookings again.
        meetingListReceived.clear()
        for (item in startFrom..endTo) {
            MeetingUIlist.add(MeetingUI("", "", "", "", "", 0, 0))

            listAvailable.add("")

        }

        // This count is only provisional. generatetimeSlots overwrites txtAvailable with the
        // number of empty entries afterwards.
        txtAvailable.text = (listAvailable.size - 1).toString()
        txtAvailable.text = (MeetingUIlist.size - 1).toString()
        return listAvailable
    }
    //endregion

    //region "Generate TimeSlot"
    fun generatetimeSlots() {
        //region "Manipulate time when current time is more than start time"
        if(startFrom==0&&endTo==0)
        {
            // Until a poll sets a window, it defaults to 12 hours starting at currentHour, capped
            // at 12. For example, at hour 15 this gives 12 to 23.
            startFrom = if (currentHour > 12) 12 else currentHour
            endTo =startFrom+11
        }
        //region "Update start and end time according to current time"
        var limit:Float = if(endTo-startFrom>12)(endTo - startFrom).toFloat() else 0.0f
        if (limit==0F) {
            // A window starting after noon is moved back to start at 12 and, when it ends before
            // hour 24, is stretched to end at 23. For example, 14 to 18 becomes 12 to 23.
            if (startFrom > 12) {
                startFrom -=( startFrom-12)
                if(endTo-12<12)
                {
                    endTo=23
                }
            } else {
                // The window is pulled back to include the current hour. A span below 12 is then
                // widened to exactly 11. For example, with hour 8 and 9 to 15, it becomes 8 to 15
                // and then 8 to 19.
                if (currentHour < startFrom) {
                    startFrom = currentHour
                }
                if (endTo - startFrom < 12)
                {
                    endTo += (11 - (endTo - startFrom))
                } else {
                    limit=(endTo - startFrom).toFloat()
                }
            }
            if( limit<11)
            {
                limit=11f
            }

        } else
            limit = (endTo - startFrom).toFloat()
        //endRegion

        //endRegion
        if(meetingListReceived.size>0)

            // limit becomes slotHour, so the list is padded to limit + 1 entries to match the row
            // weight sum set below.
            loadListFromServerResponse(meetingListReceived,startFrom, endTo, limit.toInt())
        else
        {
            loadListBlank()
            // loadListBlank resets the window to 12 hours, so limit is recomputed as 11 to match
            // it.
            limit = (endTo - startFrom).toFloat()
        }
        // Free and reserved counts are taken from the entries' meetingTime, after MeetingUIlist
        // has been rebuilt.
        txtAvailable.text=MeetingUIlist.filter {
            it.meetingTime.isEmpty()
        }.count().toString()

        txtReserve.text=MeetingUIlist.filter {
            it.meetingTime.isNotEmpty()
        }.count().toString()
        // The old rows are emptied and their click listeners removed before new rows are built.
        if (tb.childCount > 1) {
            for (i in 0..tb.childCount - 1) {
                var tbRow = tb[i] as TableRow
                for (j in 0..tbRow.childCount - 1) {
                    var rView = tbRow.getChildAt(j)
                    rView.setOnClickListener(null)
                }
                tbRow.removeAllViews()
            }
            tb.removeAllViews()
        }
        // Three rows are built: a marker row shown only in the current hour's column, a bar row
        // hidden in that column, and a row of hour labels.
        var tr = TableRow(context)
        // A weight sum of limit + 1 with a weight of 1 per view spreads the columns evenly when
        // the list has limit + 1 entries.
        tr.weightSum = (limit + 1)
        var tr1 = TableRow(context)
        var tr2 = TableRow(context)
        tr1.weightSum = (limit + 1)
        // Column i is labelled with hour startFrom + i. This counter also decides which column
        // holds the current-hour marker.
        var lastTime = startFrom
        for (i in MeetingUIlist.indices) {
            var meeting = ""
            var params = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1f
            )
            params.height = resources.getDimensionPixelSize(R.dimen.view_height)
            params.marginEnd = resources.getDimensionPixelSize(R.dimen.view_end_margin)
            var view = TextView(context)
            var viewTime = TextView(context)
            // Each view's id is its index in MeetingUIlist, which highlightSlots uses to find the
            // entry that was clicked.
            view.id = i
            viewTime.id = i
            if (i < MeetingUIlist.size && MeetingUIlist[i].meetingTime.isEmpty()) {
                view.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                viewTime.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            } else {
                // A booked column takes its meetingDuration text, and that text decides below
                // whether click listeners are attached.
                meeting = MeetingUIlist[i].meetingDuration
                view.setBackgroundColor(resources.getColor(R.color.colorAssignTime))
                viewTime.setBackgroundColor(resources.getColor(R.color.colorAssignTime))
            }
            view.layoutParams = params
            // In the current hour's column the bar is hidden and the marker in the other row is
            // shown, so only one of the two appears.
            if(currentHour==lastTime)
                view.visibility=View.INVISIBLE
            viewTime.layoutParams=params
            tr.addView(view)
            if(currentHour!=lastTime)
                viewTime.visibility=View.INVISIBLE
            tr2.addView(viewTime)
            var paramsText = TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1f
            )
            paramsText.marginEnd = resources.getDimensionPixelSize(R.dimen.view_end_margin)
            var viewText = TextView(context)
            viewText.id = i
            viewText.text = Helper.getAMPM(lastTime)
            lastTime += 1
            viewText.textSize = 12F
            viewText.setTextColor(resources.getColor(R.color.colorPrimary))
            viewText.layoutParams = paramsText

            // Only booked columns respond to clicks. All three views of a column pass the same
            // index.
            if (meeting.isNotEmpty()) {
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        highlightSlots(v.id)

                    }
                })
                viewTime.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        highlightSlots(v.id)
                    }
                })
                viewText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        highlightSlots(v.id)


                    }
                })
            }
            tr1.addView(viewText)


        }


        // The order matters: highlightSlots reads child 0 as the marker row, child 1 as the bar
        // row and child 2 as the labels.
        tb.addView(tr2)
        tb.addView(tr)
        tb.addView(tr1)
    }
    //endregion

    //region "Hilight the respective slots Selected"
    fun highlightSlots(indexOfView: Int) {
        // Reveals every column of the clicked booking and fades in its details panel. Entries are
        // grouped by the shared meetingDuration text.
        var parentMettinUI = MeetingUIlist[indexOfView]
        var indexOfStart = 0
        if (MeetingUIlist.size >= indexOfView) {

            // Each entry with the same meetingDuration is revealed by showing its marker, hiding
            // its bar and showing its label. indexOfStart ends as the last matching index.
            for (i in 0..MeetingUIlist.size - 1) {
                if (MeetingUIlist[i].meetingDuration == parentMettinUI.meetingDuration) {
                    indexOfStart = i

                    if ((tb.getChildAt(0) as TableRow).childCount > 0)
                        ((tb.getChildAt(0) as TableRow).getChildAt(i)).visibility =
                            View.VISIBLE
                    if ((tb.getChildAt(1) as TableRow).childCount > 0)
                        ((tb.getChildAt(1) as TableRow).getChildAt(i)).visibility =
                            View.INVISIBLE
                    if ((tb.getChildAt(2) as TableRow).childCount > 0)
                        ((tb.getChildAt(2) as TableRow).getChildAt(i)).visibility = View.VISIBLE
                }
            }


            // The details panel is shown fully opaque and then animated to transparent over 5000
            // ms, so it fades away on its own.
            rlMeetingDetails.visibility = (View.VISIBLE)

            rlMeetingDetails.alpha =1f
            tVMeetingDetails.text = MeetingUIlist[indexOfStart].meetingTitle
            tVDuration.text = MeetingUIlist[indexOfStart].meetingDuration
            tVParticipants.text = MeetingUIlist[indexOfStart].participants + " Particpants"
            tVMeetingWith.text = MeetingUIlist[indexOfStart].meetingType +" "
            rlMeetingDetails.animate().alpha(0f).setDuration(5000);
        }
    }
    //endregion


    override fun manipulateViews() {

        // Sets the greeting and the short weekday name before the first minute callback arrives.
        txtGreetings.text = Helper.getGreetings()
        txtDay.text = DateFormat.format("EEE", Date())

    }
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_available_booking
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }
    //region "Get from Time and To Time"
    fun fromToTime(time: String, isFrom: Boolean): Time {
        // Maps a minute value of 0, 15, 30 or 45 to a start or end quarter. Any other minute value
        // returns NONE.
        val minutes = Helper.getMinutes(time)
        if (isFrom) {

            if (minutes==0)
                return Time.STARTS_ZERO
            if (minutes == 15)
                return Time.STARTS_FIFTEEN
            if (minutes == 30)
                return Time.STARTS_THIRTY
            if (minutes == 45)
                return Time.STARTS_FORTYFIVE

        } else {

            // For an end time, minute 0 is read as the end of the previous hour and maps to
            // ENDS_SIXTY.
            if (minutes==0)
                return Time.ENDS_SIXTY
            if (minutes == 15)
                return Time.ENDS_FIFTEEN
            if (minutes == 30)
                return Time.ENDS_THIRTY
            if (minutes == 45)
                return Time.ENDS_FORTYFIVE

        }
        return Time.NONE
    }
    //endregion

    fun loadMeetingUI(fromTime: String, toTime: String, meetingTime: MeetingTime, meetingUISlots: MeetingUISlots): MeetingUISlots {

        // Marks the slot as booked and sets which quarters are reserved, based on the start
        // quarter and the length in minutes. A NONE start sets no quarters.
        meetingUISlots.toTime=meetingTime.to_time
        meetingUISlots.isBooked=true
        meetingUISlots.meetingTime=meetingTime
        // The difference is passed as a Long to the quarter helpers, whose thresholds treat it as
        // minutes.
        val duration = Helper.getDifference(toTime, fromTime)
        when (fromToTime(fromTime, true))
        {
            Time.STARTS_ZERO->
            {
                getReservedSlotsFrom0(duration,meetingUISlots)
            }
            Time.STARTS_FIFTEEN->
            {
                getReservedSlotsFrom15(duration,meetingUISlots)
            }
            Time.STARTS_THIRTY->
            {
                getReservedSlotsFrom30(duration,meetingUISlots)
            }
            Time.STARTS_FORTYFIVE->
            {
                getReservedSlotsFrom45(duration,meetingUISlots)
            }
        }
        return meetingUISlots

    }
    /**
     * Each threshold sits two minutes below a multiple of 15. For example, 44 or 45 minutes from
     * :00 reserves three quarters, and 13 minutes or fewer reserves none.
     */
    private fun getReservedSlotsFrom0(minutes: Long,slot:MeetingUISlots )
    {
        if(minutes>58)
        {
            slot.is_0to15_Reserved = true
            slot.is_15to30_Reserved = true
            slot.is_30to45_Reserved = true
            slot.is_45to60_Reserved = true
        }
        else if(minutes>43)
        {
            slot.is_0to15_Reserved = true
            slot.is_15to30_Reserved = true
            slot.is_30to45_Reserved = true
        }
        else if(minutes>28)
        {
            slot.is_0to15_Reserved = true
            slot.is_15to30_Reserved = true

        }
        else if(minutes>13)
        {
            slot.is_0to15_Reserved = true


        }
    }
    /**
     * Starting at :15 leaves at most three quarters. For example, 30 minutes is above 28 and
     * reserves 15 to 30 and 30 to 45.
     */
    private fun getReservedSlotsFrom15(minutes: Long,slot:MeetingUISlots )
    {
        if(minutes>43)
        {

            slot.is_15to30_Reserved = true
            slot.is_30to45_Reserved = true
            slot.is_45to60_Reserved = true
        }
        else if(minutes>28)
        {

            slot.is_15to30_Reserved = true
            slot.is_30to45_Reserved = true
        }
        else if(minutes>13)
        {

            slot.is_15to30_Reserved = true

        }

    }
    /**
     * Starting at :30 can reserve at most the last two quarters. For example, 20 minutes reserves
     * only 30 to 45.
     */
    private fun getReservedSlotsFrom30(minutes: Long,slot:MeetingUISlots )
    {
        if(minutes>28)
        {

            slot.is_30to45_Reserved = true
            slot.is_45to60_Reserved = true
        }
        else if(minutes>13)
        {

            slot.is_30to45_Reserved = true

        }

    }
    /**
     * Starting at :45 reserves the final quarter only when the booking is longer than 13 minutes.
     */
    private fun getReservedSlotsFrom45(minutes: Long,slot:MeetingUISlots )
    {
        if(minutes>13)
        {
            slot.is_45to60_Reserved = true
        }

    }

}
