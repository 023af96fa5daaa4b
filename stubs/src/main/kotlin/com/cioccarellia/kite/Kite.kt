/*
 * Stand-in for the Kite resource-access library (com.cioccarellia:kite), which no registry here
 * serves: Kite.fly(context) keeps the application context, and each accessor reads the given
 * resource id from that context's resources.
 */
package com.cioccarellia.kite

import android.content.Context
import android.graphics.drawable.Drawable

object Kite {
    private lateinit var context: Context

    fun fly(context: Context) {
        this.context = context.applicationContext ?: context
    }

    object string {
        operator fun get(id: Int): String = context.getString(id)
        operator fun get(id: Int, vararg args: Any?): String = context.getString(id, *args)
    }

    object color {
        operator fun get(id: Int): Int = context.getColor(id)
    }

    object dimension {
        operator fun get(id: Int): Float = context.resources.getDimension(id)
    }

    object drawable {
        operator fun get(id: Int): Drawable = context.getDrawable(id)!!
    }

    object integer {
        operator fun get(id: Int): Int = context.resources.getInteger(id)
    }
}
