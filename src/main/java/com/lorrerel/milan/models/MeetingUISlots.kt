/*
 * Describes one slot in a booking grid: booked and selected flags, time labels and numeric bounds,
 * four quarter-hour reservation flags, and a meeting for the whole slot plus one per quarter.
 */
package com.lorrerel.milan.models

import java.util.Date

/**
 * Every field has a default, so MeetingUISlots() gives an empty slot with rowNumber -1 and
 * placeholder meetings with id -1.
 */
class MeetingUISlots(
    var isBooked: Boolean = false,
    var isSelected: Boolean = false,
    var fromTime: String = "",
    var toTime: String = "",
    var from: Int = 0,
    var to: Int = 0,

    var is_0to15_Reserved: Boolean = false,
    var is_15to30_Reserved: Boolean = false,
    var is_30to45_Reserved: Boolean = false,
    var is_45to60_Reserved: Boolean = false,

    var rowNumber: Int = -1,
    var meetingTime: MeetingTime = MeetingTime(-1, "", "", Date(), Date(), "", "", "", "", ""),

    var meeting0: MeetingTime = MeetingTime(),
    var meeting15: MeetingTime = MeetingTime(),
    var meeting30: MeetingTime = MeetingTime(),
    var meeting45: MeetingTime = MeetingTime(),
)
