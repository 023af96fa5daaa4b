/*
 * Adds press-and-hold repetition to a composable. Each gesture emits a press to the interaction
 * source and fires the click after the initial delay, then again at the repeat interval until the
 * finger lifts or the gesture is cancelled. It then emits the matching release.
 */
package br.com.brisatia.ubookapp.ui.common.composable

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the press on [interactionSource] and, while the press lasts, calls [onClick] after
 * [initialDelayMillis] and then every [delayMillis].
 */
fun Modifier.repeatingClickable(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    initialDelayMillis: Long = 500,
    delayMillis: Long = 100,
    onClick: () -> Unit = {},
): Modifier = composed {
    // The running loop calls the latest onClick, so a new lambda does not restart the pointer
    // input.
    val currentOnClick = rememberUpdatedState(onClick)
    val scope = rememberCoroutineScope()
    // These keys restart the handler when the source or enabled changes. While disabled the
    // handler returns at once, so no press shows and no click fires.
    indication(interactionSource, LocalIndication.current).pointerInput(interactionSource, enabled) {
        if (!enabled) return@pointerInput
        awaitEachGesture {
            // requireUnconsumed false lets the press start even when a child has already consumed
            // the down.
            val down = awaitFirstDown(requireUnconsumed = false)
            val press = PressInteraction.Press(down.position)
            // A separate coroutine lets the loop delay and click while this block waits for the
            // up. With the defaults, a one-second hold clicks at about 500, 600, 700, 800 and 900
            // ms.
            val repeating = scope.launch {
                interactionSource.emit(press)
                delay(initialDelayMillis)
                while (true) {
                    currentOnClick.value()
                    delay(delayMillis)
                }
            }
            waitForUpOrCancellation()
            // A tap shorter than initialDelayMillis cancels the loop before the first click, so a
            // quick tap fires nothing.
            repeating.cancel()
            // Emit suspends, so the release goes out in its own coroutine and this block can move
            // on to the next gesture.
            scope.launch { interactionSource.emit(PressInteraction.Release(press)) }
        }
    }
}
