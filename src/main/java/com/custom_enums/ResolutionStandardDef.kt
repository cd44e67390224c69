package com.custom_enums

/** The screen's resolution class; its name goes to the server as display_type. */
enum class ResolutionStandardDef { HD, FULL_HD, QHD, UHD }
