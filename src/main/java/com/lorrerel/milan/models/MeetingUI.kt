/*
 * Plain holder of a meeting's display text plus its meetingTotalHours and meetingTill numbers.
 */
package com.lorrerel.milan.models

class MeetingUI(
        var meetingTime: String,
        var meetingTitle: String,
        var meetingDuration: String,
        var meetingType: String,
        var participants: String,
        var meetingTotalHours: Int,
        var meetingTill: Int) {
}
