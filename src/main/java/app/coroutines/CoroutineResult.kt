/*
 * Bridges suspend calls returning a TelnetroResult to plain callbacks: each helper launches a
 * coroutine in the receiver scope, awaits the block, and routes Success or Error to the matching
 * callback.
 */
package app.coroutines

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.launchResult(
    block: suspend () -> TelnetroResult<T>,
    onSuccess: (T) -> Unit,
    onError: (TelnetroException) -> Unit
) {
    // Callbacks run inside the launched coroutine, on the scope's dispatcher.
    launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess(result.data)
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}

fun <T> CoroutineScope.launchUnit(
    block: suspend () -> TelnetroResult<T>,
    onSuccess: () -> Unit,
    onError: (TelnetroException) -> Unit
) {
    // Like launchResult, but the success value is dropped.
    launch {
        when (val result = block()) {
            is TelnetroResult.Success -> onSuccess()
            is TelnetroResult.Error -> onError(result.exception)
        }
    }
}
