package br.com.brisatia.ubookapp.model

import androidx.annotation.DrawableRes

/** A share channel, as the share screen lists it. */
data class ShareItem(@DrawableRes val image: Int, val title: String)
