/*
 * Serializable record of one meeting: id, time range as strings, day, creation time and author,
 * plus title, unique id, attendee count and type that default to empty strings.
 */
package com.lorrerel.milan.models

import com.google.gson.GsonBuilder
import java.io.Serializable
import java.util.Date

class MeetingTime(var id: Int, var from_time: String,
                  var to_time: String, var day_date: Date,
                  var created_at: Date, var created_by: String,
                  var booking_title: String = "", var unique_id: String = "", var no_off_attendees: String = "", var meeting_type: String = "") : Serializable {

    /**
     * Empty instance: id -1, blank strings, and both dates set to now.
     */
    constructor() : this(-1, "", "", Date(), Date(), "")

    // Deep copy through a JSON round trip; the date format keeps the milliseconds
    fun deepCopy(): MeetingTime {
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create()
        val jsonString: String = gson.toJson(this, MeetingTime::class.java)
        return gson.fromJson(jsonString, MeetingTime::class.java)
    }
}
