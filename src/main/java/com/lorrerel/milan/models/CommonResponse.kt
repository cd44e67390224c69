/*
 * Gson model of a response status code and description; responseId defaults to 0.
 */
package com.lorrerel.milan.models

import com.google.gson.annotations.SerializedName

class CommonResponse() {

    @SerializedName("response_id")
    var responseId = 0

    @SerializedName("response_desc")
    var responseDesc: String? = null
}
