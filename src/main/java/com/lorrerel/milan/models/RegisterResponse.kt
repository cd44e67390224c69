/*
 * Immutable value holding twelve device and store properties; the data class supplies equality,
 * copy and toString.
 */
package com.lorrerel.milan.models

/**
 * Every property is non-null, so each value must be supplied at construction.
 */
data class RegisterResponse(
    val active: Boolean,
    val display_id: String,
    val display_name: String,
    val imei: String,
    val ip: String,
    val mac_address: String,
    val make: String,
    val model: String,
    val os: String,
    val store_id: String,
    val unique_id: String,
    val version: String
)
