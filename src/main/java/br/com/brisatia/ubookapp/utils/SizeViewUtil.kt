/*
 * Moves a view vertically by rewriting its top margin. putNewValueHeight chooses a negative offset
 * from how far the measured image height exceeds the given height. It applies that offset through
 * changePosition and returns a start position for the caller.
 */
package br.com.brisatia.ubookapp.utils

import android.view.View
import android.view.ViewGroup

import com.brisatia.util.Logger

class SizeViewUtil {
    companion object {
        @JvmStatic
        fun changePosition(position: Float, nestedScrollView: View) {
            Logger.d("[SizeViewUtil : changePosition]$position")
            // The cast throws ClassCastException unless the view's layout params are
            // MarginLayoutParams. Only the top margin changes; the float position is truncated by
            // toInt.
            val layoutParams: ViewGroup.MarginLayoutParams = (nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams)
            layoutParams.setMargins(
                layoutParams.leftMargin,
                position.toInt(),
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            // Reassigning layoutParams is what makes the view pick up the changed margin.
            nestedScrollView.layoutParams = layoutParams
        }

        @JvmStatic
        fun putNewValueHeight(heightScreenPercent: Double, measuredHeightImage: Float, density: Float, startTranslationY: Float, nestedScrollView:
            View): Float {
            var heightDifference: Float
            Logger.d("[SizeViewUtil : putNewValueHeight]")

            // Given 100 and 120, the difference of 20 gives a margin of -(dp(20) + dp(16)). When
            // the image is not taller, the margin is a fixed -dp(13).
            if (heightScreenPercent < measuredHeightImage)
            {
                heightDifference = (measuredHeightImage - heightScreenPercent).toFloat()
                changePosition(-(UtilKotlin.convertDpToPixel(density, heightDifference) + UtilKotlin.convertDpToPixel(
                    density, 16f)), nestedScrollView)
            }
            else
                changePosition(-UtilKotlin.convertDpToPixel(density, 13f), nestedScrollView)

            var topStart = startTranslationY
            // A startTranslationY of 0 counts as unset and is replaced by the top margin that was
            // just applied. Any other value is returned unchanged.
            if (topStart == 0f)
            {
                val layoutParams: ViewGroup.MarginLayoutParams = nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
                topStart = layoutParams.topMargin.toFloat()
            }
            return topStart
        }
    }
}
