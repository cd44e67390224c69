package com.custom_enums

/** Where a booking starts or ends within its hour. */
enum class Time {
    STARTS_ZERO, STARTS_FIFTEEN, STARTS_THIRTY, STARTS_FORTYFIVE,
    ENDS_FIFTEEN, ENDS_THIRTY, ENDS_FORTYFIVE, ENDS_SIXTY, NONE
}
