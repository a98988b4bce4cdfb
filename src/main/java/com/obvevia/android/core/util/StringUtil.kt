/*
 * Provides string helpers for number formatting, array lookup, URL encoding, and parsing .pls
 * playlist text into PlsTO entries.
 */
package com.obvevia.android.core.util

import android.util.Log
import com.obvevia.android.core.to.PlsTO
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object StringUtil {

    @SuppressWarnings("ReturnCount")
    @JvmStatic
    fun getRoundedValue(amount: String?, numberOfDigitsAfterComma: Int): String? {
        if (amount == null) {
            return amount
        }

        var rounded = amount
        var index = rounded.lastIndexOf(".")
        if (index == 0) {
            rounded = "0$rounded"
            index += 1
        }

        if (numberOfDigitsAfterComma <= 0) {
            if (index > 0) {
                rounded = rounded.substring(0, index)
            }
            return rounded
        }

        if (index > 0) {
            while (index + numberOfDigitsAfterComma >= rounded.length) {
                rounded += "0"
            }
            return rounded.substring(0, index + numberOfDigitsAfterComma + 1)
        }

        rounded += "."
        for (i in 0 until numberOfDigitsAfterComma) {
            rounded += "0"
        }
        return rounded
    }

    @JvmStatic
    fun getPositionOfString(states: Array<String>, state: String?): Int {
        val nStates = states.size

        for (n in 0 until nStates) {
            if (states[n] == state) {
                return n
            }
        }

        return -1
    }

    @JvmStatic
    fun urlEncode(s: String?): String {
        if (s == null) {
            return ""
        }

        // URLEncoder uses form encoding, so spaces become '+'. If UTF-8 encoding threw, the raw
        // input would be returned.
        try {
            return URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Logger.e(Log.getStackTraceString(e))
        }

        return s
    }

    @JvmStatic
    fun indexOfIgnoreCase(string: String?, substring: String?): Int {
        return if (string == null || substring == null) {
            -1
        } else string.indexOf(substring, ignoreCase = true)
    }

    @JvmStatic
    fun getPlsElements(response: String?): ArrayList<PlsTO> {
        val plsElements = ArrayList<PlsTO>()

        if (response == null) {
            return plsElements
        }

        try {
            var index = indexOfIgnoreCase(response, "numberofentries=")
            var value = response.substring(index + "numberofentries=".length, response.indexOf("\n", index))
            value = value.trim()
            if (value.length > 1 && value.codePointAt(value.length - 1) < 32) {
                value = value.substring(0, value.length - 1)
            }
            val nEntries = Integer.parseInt(value)

            var title: String
            var url: String

            for (n in 1..nEntries) {
                val pls = PlsTO()
                title = "Title" + n + "="
                url = "File" + n + "="

                // Get title
                index = response.indexOf(title)
                var indexOfEnd = response.indexOf("\n", index)

                // No [Title] tag found?
                if (index < 1) {
                    title = ""
                } else {
                    title = response.substring(index + title.length, indexOfEnd)
                }

                // Get URL
                index = response.indexOf(url)
                indexOfEnd = response.indexOf("\n", index)

                if (indexOfEnd < 1) {
                    indexOfEnd = response.length   // last entry may have no trailing newline
                }

                url = response.substring(index + url.length, indexOfEnd)

                pls.title = title
                pls.url = url

                plsElements.add(pls)
            }
        } catch (t: Throwable) {
            Logger.e(Log.getStackTraceString(t))
        }

        return plsElements
    }

    @JvmStatic
    fun getDoubleDigitValue(value: Int): String {
        // Only single-character results are padded: 5 gives "05", 12 stays "12", and -3 stays
        // "-3".
        var digits = "" + value

        if (digits.length < 2) {
            digits = "0$digits"
        }

        return digits
    }
}
