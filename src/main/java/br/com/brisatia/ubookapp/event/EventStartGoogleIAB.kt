package br.com.brisatia.ubookapp.event

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/** A page asks to buy the store plan of [billingCode]. */
class EventStartGoogleIAB(val billingCode: String, val refAction: ReferenceAction?, val refScreen: ReferenceScreen?)
