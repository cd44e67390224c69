/*
 * Holds display settings and a meeting list, with empty defaults throughout.
 */
package com.lorrerel.milan.models

class GetMeetingDisplayDitail() {

    var show_code:Boolean = false
    var display_name = ""
    var background = ""
    var list_of_meetings:ArrayList<MeetingTime> = ArrayList()
}
