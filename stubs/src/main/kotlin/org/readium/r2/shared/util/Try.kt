/*
 * Stand-in for Readium's readium-shared 2.x Try (see UserException.kt): a value or the exception
 * that stands in its place.
 */
package org.readium.r2.shared.util

sealed class Try<out S, out F : Throwable> {
    class Success<out S, out F : Throwable>(val value: S) : Try<S, F>()
    class Failure<out S, out F : Throwable>(val exception: F) : Try<S, F>()

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    companion object {
        fun <S> success(success: S): Try<S, Nothing> = Success(success)
        fun <F : Throwable> failure(failure: F): Try<Nothing, F> = Failure(failure)
    }
}
