package com.brisatia.systemservice

import com.brisatia.domain.PopupResult
import java.net.URLEncoder

/**
 * A null type is sent as an empty, URL-encoded query value.
 */
object PopupSystemService {
    /** The popup page of the given type. */
    fun getPopup(type: String?): PopupResult = Api.get("/popup?type=${URLEncoder.encode(type ?: "", "UTF-8")}") { PopupResult(it) }
}
