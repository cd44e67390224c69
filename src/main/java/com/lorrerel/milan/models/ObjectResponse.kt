/*
 * Generic Gson envelope pairing a CommonResponse status with an optional typed result.
 */
package com.lorrerel.milan.models

import com.google.gson.annotations.SerializedName

class ObjectResponse<T> {
    lateinit var response: CommonResponse

    @SerializedName("result")
    var result: T? = null
}
