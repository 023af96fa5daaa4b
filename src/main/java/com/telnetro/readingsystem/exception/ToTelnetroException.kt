package com.telnetro.readingsystem.exception

/** A TelnetroException as it is; anything else wrapped, keeping its message and cause. */
fun toTelnetroException(error: Throwable): TelnetroException =
    error as? TelnetroException ?: TelnetroException(error.message ?: error.toString(), error.javaClass.simpleName, cause = error)

/**
 * Both functions take a Throwable and sit in one file class, so the JVM name keeps their
 * signatures from clashing.
 */
@JvmName("asTelnetroException")
fun Throwable.toTelnetroException(): TelnetroException = toTelnetroException(this)
