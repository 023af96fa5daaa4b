package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper

/** The player's controls. */
object PlayerUtil {
    /** Stops the player and forgets what it was playing. */
    fun reset() {}

    fun changePlaybackSpeed(speed: Float) {
        SharedDataHelper.setPlayerSpeedValue(speed)
    }
}
