package com.lorrerel.milan.custom_listner

/** DigitalClock calls it with the hour of day (0-23) and the minute on its first tick and on each new minute. */
interface OnMinuteListener {
    fun onMinutechanged(hour: Int, minute: Int)
}
