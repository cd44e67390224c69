/*
 * Sorts meeting times by from_time ascending, with null values ordered before others.
 */
package com.lorrerel.milan

import com.lorrerel.milan.models.MeetingTime
import java.util.Comparator

class FromTimeComparator<T : MeetingTime> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(first.from_time, second.from_time)
    }
}
