/*
 * Serializable wrapper that holds the image details under a JSON "data" key.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
data class FacebookProfileImage(
        val data: FacebookProfileImageData
)
