package com.telnetro.core.locator

/** A place in a document: its URL, with a "#char=N" fragment for the Nth character of its text. */
data class SimpleLocatorData(val locator: String)
