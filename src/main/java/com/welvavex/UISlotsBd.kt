/*
 * Lays out bookings on an hourly grid of four quarter slots and reads that grid back.
 * loadMeetingUI takes the start minute from fromToTime and the length from Helper.getDifference.
 * It then marks which quarters of one MeetingUISlots row are reserved and stores one copied
 * MeetingTime, with its times clipped to that row's hour, in each reserved quarter. The lookup
 * methods scan a list of such rows, matching Helper.getTime of a quarter's from_time against
 * currentHour, and a quarter whose meeting id is -1 counts as empty. getMeetingsList and
 * getMeetingCount treat neighbouring quarters with the same id as one meeting, and getDummyList
 * supplies fixed sample bookings.
 */
package com.welvavex

import com.custom_enums.Time
import com.lorrerel.milan.models.MeetingTime
import com.lorrerel.milan.models.MeetingUISlots
import com.lorrerel.milan.utils.Helper
import java.util.Date

/**
 * Holds no fields, so every method works only on its arguments and on the rows passed in.
 */
class UISlotsBd {
    /**
     * Mutates and returns the same row it was given. fromTime and toTime only choose the start
     * quarter and the length, while the hour written into the stored times comes from the copied
     * meeting's own from_time.
     */
    fun loadMeetingUI(fromTime: String, toTime: String, meetingTime: MeetingTime, meetingUISlots: MeetingUISlots): MeetingUISlots {
        // Set from meetingTime.to_time, not from the toTime argument, and set even when the
        // booking turns out too short to reserve any quarter.
        meetingUISlots.toTime = meetingTime.to_time
        meetingUISlots.isBooked = true
        // The quarter bounds are written onto the object returned by deepCopy, and that one object
        // is stored in every quarter this call reserves, so each reserved quarter of the row
        // shares the same from_time and to_time.
        var meetingClone = meetingTime.deepCopy()
        // The argument order is toTime first; the reserve helpers compare the result against
        // limits of 13, 28, 43 and 58.
        val minutesDifference = Helper.getDifference(toTime, fromTime)
        // Only start minutes of 0, 15, 30 or 45 reserve anything; Time.NONE matches no branch, so
        // such a row keeps just toTime and isBooked.
        when (fromToTime(fromTime, true)) {
            Time.STARTS_ZERO -> {
                getReservedSlotsFrom0(
                    minutesDifference,
                    meetingUISlots,
                    meetingClone
                )
            }

            Time.STARTS_FIFTEEN -> {
                getReservedSlotsFrom15(
                    minutesDifference,
                    meetingUISlots,
                    meetingClone
                )
            }

            Time.STARTS_THIRTY -> {
                getReservedSlotsFrom30(
                    minutesDifference,
                    meetingUISlots,
                    meetingClone
                )
            }

            Time.STARTS_FORTYFIVE -> {
                getReservedSlotsFrom45(
                    minutesDifference,
                    meetingUISlots,
                    meetingClone
                )
            }
        }

        return meetingUISlots
    }

    /**
     * Each limit sits two minutes under a quarter boundary, so 14 to 28 reserves one quarter, 29
     * to 43 two, 44 to 58 three and 59 or more all four.
     */
    private fun getReservedSlotsFrom0(
        minutesDifference: Long,
        meetingUISlots: MeetingUISlots,
        meetingClone: MeetingTime
    ) {
        // Example: from_time "09:00:00" and a difference of 59 give 09:00:00 to 09:59:00. A
        // difference of 120 gives the same result, because only this row's hour is ever filled.
        if (minutesDifference > 58) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:00:00"
            // Reads from_time after it was rewritten on the line above and keeps only its first
            // two characters, so it relies on an "HH:mm:ss" layout.
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:59:00"
            meetingUISlots.is_0to15_Reserved = true
            meetingUISlots.is_15to30_Reserved = true
            meetingUISlots.is_30to45_Reserved = true
            meetingUISlots.is_45to60_Reserved = true
            meetingUISlots.meeting0 = meetingClone
            meetingUISlots.meeting15 = meetingClone
            meetingUISlots.meeting30 = meetingClone
            meetingUISlots.meeting45 = meetingClone
        } else if (minutesDifference > 43) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:00:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:45:00"
            meetingUISlots.is_0to15_Reserved = true
            meetingUISlots.is_15to30_Reserved = true
            meetingUISlots.is_30to45_Reserved = true
            meetingUISlots.meeting0 = meetingClone
            meetingUISlots.meeting15 = meetingClone
            meetingUISlots.meeting30 = meetingClone
        } else if (minutesDifference > 28) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:00:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:30:00"
            meetingUISlots.is_0to15_Reserved = true
            meetingUISlots.is_15to30_Reserved = true
            meetingUISlots.meeting0 = meetingClone
            meetingUISlots.meeting15 = meetingClone
        } else if (minutesDifference > 13) {
            // A difference of 13 or less reserves nothing here, and the clone is never stored.
            // getMeetingsList later falls back to the row's meetingTime for such a row.
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:00:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:15:00"
            meetingUISlots.is_0to15_Reserved = true
            meetingUISlots.meeting0 = meetingClone
        }
    }

    /**
     * Only three quarters remain after minute 15, so more than 43 already runs to :59. For
     * example, 10:15 with a difference of 30 reserves 10:15 to 10:45.
     */
    private fun getReservedSlotsFrom15(
        minutesDifference: Long,
        meetingUISlots: MeetingUISlots,
        meetingClone: MeetingTime
    ) {
        if (minutesDifference > 43) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:15:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:59:00"
            meetingUISlots.is_15to30_Reserved = true
            meetingUISlots.is_30to45_Reserved = true
            meetingUISlots.is_45to60_Reserved = true
            meetingUISlots.meeting15 = meetingClone
            meetingUISlots.meeting30 = meetingClone
            meetingUISlots.meeting45 = meetingClone
        } else if (minutesDifference > 28) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:15:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:45:00"
            meetingUISlots.is_15to30_Reserved = true
            meetingUISlots.is_30to45_Reserved = true
            meetingUISlots.meeting15 = meetingClone
            meetingUISlots.meeting30 = meetingClone
        } else if (minutesDifference > 13) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:15:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:30:00"
            meetingUISlots.is_15to30_Reserved = true
            meetingUISlots.meeting15 = meetingClone
        }
    }

    /**
     * Two quarters remain after minute 30: 29 or more reaches :59, and 14 to 28 stops at :45.
     */
    private fun getReservedSlotsFrom30(
        minutesDifference: Long,
        meetingUISlots: MeetingUISlots,
        meetingClone: MeetingTime
    ) {
        if (minutesDifference > 28) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:30:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:59:00"
            meetingUISlots.is_30to45_Reserved = true
            meetingUISlots.is_45to60_Reserved = true
            meetingUISlots.meeting30 = meetingClone
            meetingUISlots.meeting45 = meetingClone
        } else if (minutesDifference > 13) {
            meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:30:00"
            meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:45:00"
            meetingUISlots.is_30to45_Reserved = true
            meetingUISlots.meeting30 = meetingClone
        }
    }

    private fun getReservedSlotsFrom45(
        minutesDifference: Long,
        meetingUISlots: MeetingUISlots,
        meetingClone: MeetingTime
    ) {
        // The clone is rewritten before the length check. When the difference is 13 or less it is
        // never stored, so the rewrite has no visible effect.
        meetingClone.from_time = "${meetingClone.from_time!!.substring(0, 2)}:45:00"
        meetingClone.to_time = "${meetingClone.from_time!!.substring(0, 2)}:59:00"
        if (minutesDifference > 13) {
            meetingUISlots.is_45to60_Reserved = true
            meetingUISlots.meeting45 = meetingClone
        }
    }

    /**
     * Helper.getMinutes must return exactly 0, 15, 30 or 45 for a named value. Any other minute,
     * such as 10, falls through to Time.NONE in both modes.
     */
    fun fromToTime(time: String, isFromTime: Boolean): Time {
        val minutes = Helper.getMinutes(time)
        if (isFromTime) {
            when {
                minutes == 0 -> {
                    return Time.STARTS_ZERO
                }
                minutes == 15 -> {
                    return Time.STARTS_FIFTEEN
                }
                minutes == 30 -> {
                    return Time.STARTS_THIRTY
                }
                minutes == 45 -> {
                    return Time.STARTS_FORTYFIVE
                }
            }
        } else {
            // In end mode a minute of 0 is reported as ENDS_SIXTY, treating it as the close of a
            // full hour rather than a start.
            when {
                minutes == 0 -> {
                    return Time.ENDS_SIXTY
                }
                minutes == 15 -> {
                    return Time.ENDS_FIFTEEN
                }
                minutes == 30 -> {
                    return Time.ENDS_THIRTY
                }
                minutes == 45 -> {
                    return Time.ENDS_FORTYFIVE
                }
            }
        }
        return Time.NONE
    }

    /**
     * Looks at the quarter after the current one: minutes 0 to 14 check meeting15, 15 to 29 check
     * meeting30, 30 to 44 check meeting45, and 45 or more check meeting0 of the next hour. The
     * returned meeting may have id -1, because no reserved flag or id is checked.
     */
    fun getNextMeeting(minute: Int, currentHour: Int, meetingsListUI: ArrayList<MeetingUISlots>): MeetingTime? {
        when {
            minute >= 45 -> {
                // currentHour + 1 is not wrapped, so the match depends on what Helper.getTime
                // returns for the first quarter of the next hour.
                val model = meetingsListUI.firstOrNull { Helper.getTime(it.meeting0.from_time) == currentHour + 1 }
                if (model != null) {
                    return model.meeting0//Return first slots of next hour
                }
            }
            // The when stops at the first true branch, so if no row matches here, the method
            // returns null without trying earlier quarters.
            minute >= 30 -> {
                val model = meetingsListUI.firstOrNull { Helper.getTime(it.meeting45.from_time) == currentHour }
                if (model != null) {
                    return model.meeting45

                }
            }
            minute >= 15 -> {
                val model = meetingsListUI.firstOrNull { Helper.getTime(it.meeting30.from_time) == currentHour }
                if (model != null) {
                    return model.meeting30
                }
            }
            minute >= 0 -> {
                val model = meetingsListUI.firstOrNull { Helper.getTime(it.meeting15.from_time) == currentHour }
                if (model != null) {
                    return model.meeting15
                }
            }
        }
        return null
    }

    /**
     * Returns the row only if the quarter holding the current minute is flagged as reserved;
     * otherwise it returns null.
     */
    fun hasCurrentMeeting(minute: Int, currentHour: Int, meetingsListUI: java.util.ArrayList<MeetingUISlots>): MeetingUISlots? {
        // Only the first row with any quarter in currentHour is checked, so a later row for the
        // same hour is never examined.
        val model = meetingsListUI.firstOrNull {
            Helper.getTime(it.meeting0.from_time) == currentHour ||
                    Helper.getTime(it.meeting15.from_time) == currentHour ||
                    Helper.getTime(it.meeting30.from_time) == currentHour ||
                    Helper.getTime(it.meeting45.from_time) == currentHour
        }
        if (model != null) {
            // The limits split the hour at 15, 30 and 45. For example, minute 44 checks
            // is_30to45_Reserved and minute 45 checks is_45to60_Reserved.
            when {
                minute > 44 -> {
                    if (model.is_45to60_Reserved) {
                        return model
                    }
                }
                minute > 29 -> {
                    if (model.is_30to45_Reserved) {
                        return model
                    }
                }
                minute > 14 -> {
                    if (model.is_15to30_Reserved) {
                        return model
                    }
                }
                minute >= 0 -> {
                    if (model.is_0to15_Reserved) {
                        return model
                    }
                }
            }
        }
        return null
    }

    /**Returns the current meeting of the row passed to it; falls back to the row's meeting time.
     */
    fun getCurrentMeetingTime(minute: Int, model: MeetingUISlots): MeetingTime {
        // These checks are not chained with else, so an empty or own-id quarter falls through to
        // the next one. The limits match hasCurrentMeeting's quarters, so minute 15 starts at
        // meeting15. Past 60, or when nothing matches, the row's meetingTime is returned.
        if (minute < 15) {
            // Example: at minute 20 this branch is skipped. If meeting15 has id -1 and meeting30
            // has id 7, the next check returns meeting30.
            if (model.meeting0.id != -1 && model.meeting0.id != model.meetingTime.id) {
                return model.meeting0
            }
        }
        if (minute < 30) {
            if (model.meeting15.id != -1 && model.meeting15.id != model.meetingTime.id) {
                return model.meeting15
            }
        }
        if (minute < 45) {
            if (model.meeting30.id != -1 && model.meeting30.id != model.meetingTime.id) {
                return model.meeting30
            }
        }
        // Any minute from 45 up to 60 reaches only this check, since the earlier limits are all
        // exceeded.
        if (minute <= 60) {
            if (model.meeting45.id != -1 && model.meeting45.id != model.meetingTime.id) {
                return model.meeting45
            }
        }
        return model.meetingTime
    }

    /**
     * Each quarter is compared only with the quarter before it, so only neighbouring equal ids
     * merge.
     */
    fun getMeetingCount(model: MeetingUISlots): Int {
        var meetingCount = 0

        if (model.meeting0.id != -1)
            meetingCount++
        if (model.meeting15.id != -1 && model.meeting15.id != model.meeting0.id)
            meetingCount++
        if (model.meeting30.id != -1 && model.meeting30.id != model.meeting15.id)
            meetingCount++
        if (model.meeting45.id != -1 && model.meeting45.id != model.meeting30.id)
            meetingCount++
        return meetingCount
    }

    /**
     * Builds ten fixed bookings that include single quarters, full hours and spans crossing an
     * hour. Both Date fields are set to the moment of the call.
     */
    fun getDummyList(): List<MeetingTime> {
        val meetingList = arrayListOf<MeetingTime>()
        meetingList.add(
            MeetingTime(
                8,
                "08:45:00",
                "09:59:00",
                Date(),
                Date(),
                "",
                "Alex",
                "",
                "6",
                "Planning With"
            )
        )

        meetingList.add(
            MeetingTime(
                6,
                "10:00:00",
                "10:59:00",
                Date(),
                Date(),
                "",
                "Ben",
                "",
                "10",
                "Interview With"
            )
        )

        // This and the next three entries fill the four quarters of hour 11 with different ids, so
        // each quarter stays a separate meeting when merged.
        meetingList.add(
            MeetingTime(
                44,
                "11:00:00",
                "11:15:00",
                Date(),
                Date(),
                "",
                "Chris",
                "",
                "10",
                "Interview With"
            )
        )

        meetingList.add(
            MeetingTime(
                45,
                "11:15:00",
                "11:30:00",
                Date(),
                Date(),
                "",
                "Dana",
                "",
                "10",
                "Interview With"
            )
        )

        meetingList.add(
            MeetingTime(
                46,
                "11:30:00",
                "11:45:00",
                Date(),
                Date(),
                "",
                "Eli",
                "",
                "10",
                "Interview With"
            )
        )

        meetingList.add(
            MeetingTime(
                47,
                "11:45:00",
                "11:59:00",
                Date(),
                Date(),
                "",
                "Finn",
                "",
                "10",
                "Planning With"
            )
        )

        meetingList.add(
            MeetingTime(
                9,
                "15:00:00",
                "15:15:00",
                Date(),
                Date(),
                "",
                "Gail",
                "",
                "7",
                "Planning With"
            )
        )

        meetingList.add(
            MeetingTime(
                14,
                "15:45:00",
                "15:59:00",
                Date(),
                Date(),
                "",
                "Dana",
                "",
                "7",
                "Planning With"
            )
        )

        meetingList.add(
            MeetingTime(
                10,
                "17:00:00",
                "18:59:00",
                Date(),
                Date(),
                "",
                "Hugo",
                "",
                "8",
                "Interview With"
            )
        )

        meetingList.add(
            MeetingTime(
                30,
                "19:45:00",
                "20:59:00",
                Date(),
                Date(),
                "",
                "Eli",
                "",
                "8",
                "Interview With"
            )
        )
        return meetingList
    }

    /***Due to 4 QUATRANTS of MeetingUi, a meeting spanning several slots is inserted into
     * each of those meeting times and would appear as several meetings.
     * This function merges such duplicates into single meetings.
     */
    @Suppress("DuplicatedCode")
    fun getMeetingsList(mSlot: MeetingUISlots): ArrayList<MeetingTime> {
        // Walks the quarters in order. A run of equal neighbouring ids is collected into
        // meetingToAdd, which is added to the list when the run ends, and the run's to_time is
        // stretched along the way.
        val meetingList: ArrayList<MeetingTime> = arrayListOf()
        var meetingToAdd = MeetingTime()
        if (mSlot.meeting0.id != -1) {
            // This holds a reference to the row's own object, so the later to_time updates also
            // change meeting0 inside the row. From loadMeetingUI, that object is shared by every
            // quarter the booking reserved.
            meetingToAdd = mSlot.meeting0
        }
        if (mSlot.meeting15.id != -1) {
            if (mSlot.meeting15.id == mSlot.meeting0.id)
                // Example: ids 5, 5, -1, 7 first take meeting15's to_time into meeting 5. The
                // empty third quarter then adds it and resets, and meeting 7 is added on its own,
                // giving two entries.
                meetingToAdd.to_time = mSlot.meeting15.to_time
            else {
                // A run is added only when its id is not -1, so an empty leading quarter or a
                // fresh MeetingTime with id -1 adds nothing.
                if (meetingToAdd.id != -1) {
                    meetingList.add(meetingToAdd)
                }
                meetingToAdd = mSlot.meeting15
            }
        } else {
            //reset meeting: in case if meeting from zero to thirty and another from forty five to sixty
            if (meetingToAdd.id != -1) {
                meetingList.add(meetingToAdd)
                meetingToAdd = MeetingTime()
            }
        }

        if (mSlot.meeting30.id != -1) {
            if (mSlot.meeting30.id == mSlot.meeting15.id)
                meetingToAdd.to_time = mSlot.meeting30.to_time
            else {
                if (meetingToAdd.id != -1) {
                    meetingList.add(meetingToAdd)//it may be single fifteen mins slot or fifteen to thirty
                }
                meetingToAdd = mSlot.meeting30
            }
        } else {
            if (meetingToAdd.id != -1) {//it may be single fifteen mins slot or fifteen to thirty
                meetingList.add(meetingToAdd)
                meetingToAdd = MeetingTime()
            }
        }

        if (mSlot.meeting45.id != -1) {
            // Only the last quarter adds the current run itself when it continues, because no
            // later quarter exists to close it.
            if (mSlot.meeting45.id == mSlot.meeting30.id) {
                meetingToAdd.to_time = mSlot.meeting45.to_time
                meetingList.add(meetingToAdd)//add thirty to 45 or 45 to sixty
            } else {
                if (meetingToAdd.id != -1) {//it may be single 30 mins slot or thirty to 45
                    meetingList.add(meetingToAdd)
                }
                meetingList.add(mSlot.meeting45)//add single slot of 45 to 60 mins
            }
        } else {
            //reset meeting: in case, meeting for 45 to 60 and meeting from 0 to 15
            if (meetingToAdd.id != -1) {//it may be single 30 mins slot or thirty to 45
                meetingList.add(meetingToAdd)
            }
        }
        // This applies only when no quarter held a meeting, such as a booking of 13 minutes or
        // less that loadMeetingUI left unreserved.
        if (meetingList.size < 1 && mSlot.meetingTime.id != -1) {
            meetingList.add(mSlot.meetingTime)//meeting that is less than 15 mins
        }
        return meetingList
    }

    /**
     * Matches only on meeting45, so a meeting that ends before the last quarter of its row is not
     * found. An id of -1 matches the first row whose last quarter is empty.
     */
    fun findMeeting(id: Int, meetingsListUI: ArrayList<MeetingUISlots>): MeetingUISlots? {
        return meetingsListUI.firstOrNull { it.meeting45.id == id }
    }
}
