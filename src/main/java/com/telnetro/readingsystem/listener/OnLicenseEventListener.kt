/*
 * Callbacks for licence reading-session events, one method for each event and all taking
 * LicenseEngineEventData; implementers must override all five, since none has a default.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.LicenseEngineEventData

/** The licence reading-session events, each to its own callback. */
interface OnLicenseEventListener {
    fun onLicenseReadingSessionPending(eventData: LicenseEngineEventData)
    fun onLicenseReadingSessionBlocked(eventData: LicenseEngineEventData)
    fun onLicenseReadingSessionStarted(eventData: LicenseEngineEventData)
    fun onLicenseReadingSessionContinued(eventData: LicenseEngineEventData)
    fun onLicenseReadingSessionOffline(eventData: LicenseEngineEventData)
}
