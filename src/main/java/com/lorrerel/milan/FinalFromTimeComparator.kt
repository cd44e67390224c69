/*
 * Orders meeting times by ascending from_time; compareValues places nulls first.
 */
package com.lorrerel.milan

import com.lorrerel.milan.models.MeetingTime
import java.util.Comparator

class FinalFromTimeComparator<T : MeetingTime> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(first.from_time, second.from_time)
    }
}
