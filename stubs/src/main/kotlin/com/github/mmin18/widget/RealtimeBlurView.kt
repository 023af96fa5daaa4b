/*
 * Stand-in for the RealtimeBlurView library (com.github.mmin18:realtimeblurview), which no registry
 * here serves: instead of blurring what lies behind it, the view covers it with a translucent dark
 * overlay.
 */
package com.github.mmin18.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class RealtimeBlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        setBackgroundColor(Color.argb(0xAA, 0, 0, 0))
    }
}
