/*
 * Serializable holder for an image URL, read from a JSON "url" field.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
data class FacebookProfileImageData(
    val url: String
)
