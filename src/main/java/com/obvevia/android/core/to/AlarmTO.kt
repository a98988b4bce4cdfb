/*
 * Holds an alarm's hour, minute, name and url, parsing the numbers from text and formatting them
 * back as decimal strings.
 */
package com.obvevia.android.core.to

import android.util.Log
import com.obvevia.android.core.util.Logger

class AlarmTO {

	var hour = 0
	var minute = 0
	var name = ""
	var url = ""

	/**
	 * Failed parses such as "7a" are logged and leave hour unchanged.
	 */
	fun setHourFromString(value: String) {
		try {
			hour = value.toInt()
		} catch (ex: Exception) {
			Logger.e(Log.getStackTraceString(ex))
		}
	}

	fun setMinuteFromString(value: String) {
		try {
			minute = value.toInt()
		} catch (ex: Exception) {
			Logger.e(Log.getStackTraceString(ex))
		}
	}

	val hourAsString: String get() {
		return hour.toString()
	}

	val minuteAsString: String get() {
		return minute.toString()
	}
}
