package br.com.brisatia.ubookapp.utils

import android.os.SystemClock
import android.view.View

/**
 * Classe abstrata utilizada para impedir cliques repetidos em algum elemento de uma tela, como um
 * botão por exemplo, garantindo o intervalo imposto pela constante MIN_CLICK_INTERVAL.
 */
abstract class OnSingleClickListener: View.OnClickListener {

    companion object {
        private const val MIN_CLICK_INTERVAL: Long = 600
    }

    /**
     * Starting at 0 makes the first click's elapsed time equal to the uptime, so it passes unless
     * the device booted under 600 ms ago.
     */
    private var mLastClickTime: Long = 0

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // Updated even for ignored clicks, so steady tapping faster than 600 ms keeps every tap
        // after the first suppressed.
        mLastClickTime = currentClickTime

        // A gap of exactly 600 ms still counts as a repeat.
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return
        }

        onSingleClick(v)
    }

}
