package com.telnetro.readingsystem.base

/** Log levels from the most to the least verbose; NONE logs nothing. */
enum class WebViewLogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, NONE }

/** Settings shared by every engine of the process. */
object TelnetroReaderFramework {
    /** EPUBs given as data sources are first read into a zip resource provider. */
    var useNativeResourceProvider: Boolean = false

    /** Logs load times. */
    var diagnosticsEnabled: Boolean = false

    /** Lets reader WebViews created afterwards be debugged remotely. */
    var debugEnabled: Boolean = false

    /**
     * Defaults to ERROR. The enum's declared order is its verbosity order, so add new levels in
     * their place.
     */
    var webViewLogLevel: WebViewLogLevel = WebViewLogLevel.ERROR
}
