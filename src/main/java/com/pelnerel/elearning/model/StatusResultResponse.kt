/*
 * Gson fills both fields by key. A reply that lacks them leaves responseType at 0 and message
 * null.
 */
package com.pelnerel.elearning.model

import com.google.gson.annotations.SerializedName

/**
 * The server's reply to SaveUserProgress: a response type code and a message.
 */
class StatusResultResponse {
    @field:SerializedName("ResponseType")
    var responseType: Int = 0

    @field:SerializedName("Message")
    var message: String? = null
}
