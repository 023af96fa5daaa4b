package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import com.brisatia.helper.SharedDataHelper

/** The player's controls. */
object PlayerUtil {
    /** Stops the player and forgets what it was playing. */
    fun reset() = PlayerSystemService.stop()

    /**
     * Only stores the value; the player itself is not touched here.
     */
    fun changePlaybackSpeed(speed: Float) {
        SharedDataHelper.setPlayerSpeedValue(speed)
    }
}
