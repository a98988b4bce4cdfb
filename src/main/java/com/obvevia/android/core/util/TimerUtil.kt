/*
 * Keeps at most one sleep timer per process. Starting one cancels any earlier timer, records a
 * deadline, shows a notification and schedules a task on the Timer's background thread. That task
 * stops the player and then clears the state. startSleepTimer sets app, so it must run before
 * stopSleepTimer or deleteSleepTimerNotification, which read it.
 */
package com.obvevia.android.core.util

import android.content.Intent

import com.obvevia.android.core.R
import com.obvevia.android.core.activity.SleepTimerActivity
import com.obvevia.android.core.inf.Constants

import java.util.Timer
import java.util.TimerTask

class TimerUtil {

	companion object {

		private var sleepTimer: Timer? = null

		/**
		 * Deadline in epoch milliseconds; 0 means none.
		 */
		private var remainingTimeStamp: Long = 0

		lateinit var app: RBApplication

		@JvmStatic
		fun isSleepTimerOn(): Boolean
			= sleepTimer != null

		/**
		 * Truncated whole seconds: 90,500 ms left gives 90; no timer or a passed deadline gives 0.
		 */
		@JvmStatic
		fun getRemainingSeconds(): Int
			{

				val currentTimeStamp = System.currentTimeMillis()

				return if (remainingTimeStamp == 0L || currentTimeStamp > remainingTimeStamp) 0
				else (remainingTimeStamp - currentTimeStamp).toInt() / 1000
			}

		@JvmStatic
		@Synchronized
		fun startSleepTimer(application: RBApplication, ms: Long) {
			app = application

			stopSleepTimer()

			val timer = Timer()
			sleepTimer = timer
			remainingTimeStamp = System.currentTimeMillis() + ms

			showSleepNotification()

			sleepTimer!!.schedule(object : TimerTask() {
				override fun run() {
					app.killPlayer()
					// A newer timer started meanwhile stays scheduled.
					synchronized(TimerUtil) { if (sleepTimer === timer) stopSleepTimer() }
				}
			}, ms)

		}

		@JvmStatic
		@Synchronized
		fun stopSleepTimer() {
			if (sleepTimer != null) {
				try {
					sleepTimer!!.cancel()
					sleepTimer = null
				} catch (e: Exception) {
				}

			}

			deleteSleepTimerNotification()
			remainingTimeStamp = 0
		}

		@JvmStatic
		fun deleteSleepTimerNotification() {
			app.notificationManager.cancel(Constants.SLEEP_TIMER_NOTIFICATION)
		}

		private fun showSleepNotification() {
			val intent = Intent(app, SleepTimerActivity::class.java)
			val title = app.getText(R.string.sleep_timer_on)

			val drawable = R.drawable.sleep_timer_on_mono_notification
			val timestamp = System.currentTimeMillis()
			val text = app.getText(R.string.click_to_manage_timer)

			app.showNotification(Constants.SLEEP_TIMER_NOTIFICATION, drawable, timestamp, intent, title, text)
		}

	}
}
