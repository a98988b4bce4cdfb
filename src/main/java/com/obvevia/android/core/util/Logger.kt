/*
 * Wraps android.util.Log with one shared tag and one debug switch, both taken from Constants. Each
 * public method puts OFFSET in front of the message and hands it to printLine. printLine drops
 * everything unless debug is set, and it cuts long text into MAXLEN-sized pieces. print then picks
 * the Log level from the Flag.
 */
package com.obvevia.android.core.util

import android.util.Log
import com.obvevia.android.core.inf.Constants

class Logger {
    enum class Flag {
        VERBOSE, ERROR, INFO, DEBUG, WARN
    }

    companion object {
        private var tag = Constants.LOG_TAG

        private const val OFFSET = "  >>>   "
        private const val MAXLEN = 200
        private const val PRINT_IN_LINES = true
        /**
         * When this is false, printLine writes nothing at any level, errors included.
         */
        private var debug = Constants.DEBUG

        private fun print(flag: Flag, msg: String?, tag: String) {
            val message = msg ?: "MESSAGE IS NULL"

            when (flag) {
                Flag.ERROR -> Log.e(tag, message)
                Flag.VERBOSE -> Log.v(tag, message)
                Flag.DEBUG -> Log.d(tag, message)
                Flag.INFO -> Log.i(tag, message)
                Flag.WARN -> Log.w(tag, message)
            }
        }

        private fun printLine(flag: Flag, msg: String?, tag: String) {
            if (debug) {
                var message = msg ?: "MESSAGE IS NULL"
                if (PRINT_IN_LINES) {
                    // Split long messages into chunks of MAXLEN characters
                    while (message.length > MAXLEN) {
                        // For a 450-character message, the loop logs characters 0 to 199 and 200
                        // to 399, and the final print logs the remaining 50. A message of exactly
                        // 200 characters skips the loop.
                        val str = message.substring(0, MAXLEN)
                        print(flag, str, tag)
                        message = message.substring(MAXLEN)
                    }
                }
                print(flag, message, tag)
            }
        }

        @JvmStatic
        fun e(msg: String?) {
            // A null msg is joined as the text null, so printLine always receives a non-null
            // string from these methods.
            printLine(Flag.ERROR, OFFSET + msg, tag)
        }

        @JvmStatic
        fun e(tag: String, msg: String?) {
            printLine(Flag.ERROR, OFFSET + msg, tag)
        }

        @JvmStatic
        fun d(msg: String?) {
            printLine(Flag.DEBUG, OFFSET + msg, tag)
        }

        @JvmStatic
        fun d(tag: String, msg: String?) {
            printLine(Flag.DEBUG, OFFSET + msg, tag)
        }

        @JvmStatic
        fun i(msg: String?) {
            printLine(Flag.INFO, OFFSET + msg, tag)
        }

        @JvmStatic
        fun i(tag: String, msg: String?) {
            printLine(Flag.INFO, OFFSET + msg, tag)
        }

        @JvmStatic
        fun v(msg: String?) {
            printLine(Flag.VERBOSE, OFFSET + msg, tag)
        }

        @JvmStatic
        fun v(tag: String, msg: String?) {
            printLine(Flag.VERBOSE, OFFSET + msg, tag)
        }

        @JvmStatic
        fun w(msg: String?) {
            printLine(Flag.WARN, OFFSET + msg, tag)
        }

        @JvmStatic
        fun w(tag: String, msg: String?) {
            printLine(Flag.WARN, OFFSET + msg, tag)
        }
    }
}
