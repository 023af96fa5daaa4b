package com.brisatia.systemservice

import com.brisatia.domain.ResponseResult
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A null customerToken is still sent, as a JSON null under its key.
 */
object PushSystemService {
    /** Registers the device's push token, for the customer of [customerToken] when there is one. */
    fun registerToken(pushToken: String, customerToken: String?): ResponseResult =
        Api.post("/push/token", buildJsonObject { put("pushToken", pushToken); put("customerToken", customerToken) }) { ResponseResult(it) }
}
