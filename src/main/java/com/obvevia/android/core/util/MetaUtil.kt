/*
 * Cuts the title text out of stream metadata strings.
 */
package com.obvevia.android.core.util

import android.util.Log

object MetaUtil {
    private const val STREAM_TITLE = "StreamTitle=\'"
    private const val STREAM_TITLE_END = "\';"

    // Extracts the StreamTitle value from stream metadata; returns the input unchanged if absent
    @JvmStatic
    fun getTitle(metadata: String?): String? {
        if (metadata == null) return null

        var i = -1
        var j = -1
        var value: String? = metadata
        try {
            i = metadata.indexOf(STREAM_TITLE)
            j = metadata.indexOf(STREAM_TITLE_END)
            // j is the first end marker found anywhere in the string, so
            // StreamTitle='Song';StreamUrl='x'; yields Song. An end marker that appears before the
            // start makes j less than i, and the input is then returned whole.
            if (i >= 0 && j > i) {
                value = metadata.substring(i + STREAM_TITLE.length, j)
                Logger.d("string title = $value")
            }
        } catch (e: Exception) {
            Logger.d("incoming metadata = $metadata, i=$i, j=$j")
            Logger.e(Log.getStackTraceString(e))
        }
        return value
    }
}
