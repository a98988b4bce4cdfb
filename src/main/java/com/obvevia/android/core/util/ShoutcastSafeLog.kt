package com.obvevia.android.core.util

/**
 * Logging for the Shoutcast route code; a failing logger (e.g. in a plain JVM test) is ignored.
 */
internal fun safeLogDebug(message: String) {
    runCatching { Logger.d(message) }
}

internal fun safeLogError(message: String) {
    runCatching { Logger.e(message) }
}
