/*
 * Holds the hosting activity in portrait when the environment asks for it, from inside a
 * composition.
 */
package br.com.brisatia.ubookapp.ui.common

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

/** Holds the host activity in portrait where the environment asks for it. */
@Composable
fun CheckOrientationCompose() {
    var context = LocalContext.current
    // The composition's context can be a wrapper around the activity. Unwrapping base contexts
    // finds the activity, and the loop stops at a context that is neither.
    while (context !is Activity && context is ContextWrapper) context = context.baseContext
    SideEffect {
        // SideEffect runs after every successful recomposition, so the request is made again each
        // time.
        if (EnvironmentUtil.forcePortraitScreenOrientation()) {
            (context as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
