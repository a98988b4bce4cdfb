/*
 * Reacts to the wake-up alarm broadcast by turning the screen on and handing alarm playback to
 * AlarmForegroundService. onReceive stores the RBApplication in app and takes a wake lock through
 * wakeUpPhone. It then cancels the wake-up notification, starts the service by a route that
 * depends on the API level, and releases the lock at the end. The private helpers read the same
 * app field, so they rely on onReceive having set it first.
 */
package com.obvevia.android.core.receiver

import android.app.AlarmManager
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.obvevia.android.core.R
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.service.AlarmForegroundService
import com.obvevia.android.core.util.AlarmUtil
import com.obvevia.android.core.util.CrashReportingHelper
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication
import com.obvevia.android.core.util.SystemUtil

class WakeUpAlarmReceiver : BroadcastReceiver() {
    /**
     * Set at the start of each onReceive; the helpers dereference it with !!, so they throw if it
     * is still null.
     */
    private var app: RBApplication? = null
    private var keylock: KeyguardManager.KeyguardLock? = null
    /**
     * Acquired in wakeUpPhone and held until the end of onReceive, so the screen stays on while
     * the service is being started.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    override fun onReceive(context: Context, pIntent: Intent) {
        val receivedApplicationContext = context.applicationContext
        if (receivedApplicationContext !is RBApplication) {
            Logger.e("RBApplication instance is null in WakeUpAlarmReceiver, cannot proceed.")
            return
        }
        app = receivedApplicationContext
        if (app == null) { // Redundant after the type check above.
            Logger.e("RBApplication instance is null in WakeUpAlarmReceiver, cannot proceed.")
            return
        }

        Logger.d("receiver : app is null? " + (app == null))
        wakeUpPhone()
        Logger.d("wake up called")

        // A failure to cancel is only logged, and the receiver still goes on to start the service.
        try {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(Constants.WAKE_UP_ALARM_NOTIFICATION)
            Logger.d("Attempted to cancel scheduling notification with ID: 8")
        } catch (e: Exception) {
            Logger.e("Error cancelling notification: ${e.message}")
        }

        // Start the alarm foreground service
        val serviceIntent = Intent(context, AlarmForegroundService::class.java)

        // Check version and permission for foreground service / exact alarms
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            val canScheduleExactAlarms = alarmManager != null && alarmManager.canScheduleExactAlarms()
            if (canScheduleExactAlarms) {
                try {
                    CrashReportingHelper.reportWarningMessage("WakeUp: " + Build.VERSION.SDK_INT + ":" + canScheduleExactAlarms)
                    ContextCompat.startForegroundService(context, serviceIntent)
                    Logger.d("WakeUpAlarmReceiver: Started AlarmForegroundService on Android S+ (canScheduleExactAlarms=true).")
                } catch (e: Exception) {
                    Logger.e("Failed to start foreground service: ${Log.getStackTraceString(e)}")
                    CrashReportingHelper.recordException(e)
                }
            } else {
                Logger.e("Cannot start AlarmForegroundService: exact alarm permission not granted (canScheduleExactAlarms=false).")
                CrashReportingHelper.recordException(Exception("WakeUp: " + Build.VERSION.SDK_INT + ":canScheduleExactAlarms is false"))
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ContextCompat.startForegroundService(context, serviceIntent)
                Logger.d("WakeUpAlarmReceiver: Started AlarmForegroundService on Android O+.")
            } catch (e: Exception) {
                Logger.e("Failed to start foreground service: ${Log.getStackTraceString(e)}")
                CrashReportingHelper.recordException(e)
            }
        } else {
            // Below O, a plain startService is used, with no try/catch around it.
            context.startService(serviceIntent)
            Logger.d("WakeUpAlarmReceiver: Attempting to start AlarmForegroundService for pre-Oreo.")
        }

        // Cleanup WakeLock after attempting to start the service.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.release()
            Logger.d("WakeLock released in WakeUpAlarmReceiver after attempting to start service.")
        }
        Logger.d("WakeUpAlarmReceiver: Finished processing, service should handle alarm display.")
    }

    /**
     * Stops any running player first. It then plays the scheduled station if that station has a
     * non-empty streaming URL, marking it favorite and saving it as the last station before
     * starting the player. Otherwise it falls back to the bundled alarm sound.
     */
    private fun startAlarmStation() {
        killPlayer()
        val station = AlarmUtil.getScheduledAlarmStation(
            app!!
        )
        if (station.streamingUrl != null && station.streamingUrl!!.isNotEmpty()) {
            station.setAsFavorite(true)
            Logger.d("alarm: starting station " + station.name)
            app!!.setLastStation(station)
            app!!.startPlayer(app!!.getLastStation(), "alarm_receiver")
        } else {
            Logger.d("alarm: station is null or streaming URL is empty, starting alarm clock sound")
            playMP3sound()
        }
    }

    /**
     * The sound is prepared at once, and playback is posted to the main looper to run 3000 ms
     * later.
     */
    private fun playMP3sound() {
        SystemUtil.prepareSoundFromResources(app!!, R.raw.alarm_clock, 0)
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            Logger.d("push the sound")
            SystemUtil.playLastPreparedSound()
        }, 3000)
    }

    /**
     * Any Throwable is logged and swallowed, so the caller can still go on to start the next
     * source.
     */
    private fun killPlayer() {
        try {
            app!!.killPlayer()
        } catch (t: Throwable) {
            Logger.e(Log.getStackTraceString(t))
        }
    }

    /**
     * Wake up the phone.
     */
    private fun wakeUpPhone() {
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken;
        // acquire() sets no timeout.
        val pm = app!!.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(
            PowerManager.FULL_WAKE_LOCK
                or PowerManager.ACQUIRE_CAUSES_WAKEUP, Constants.LOG_TAG
        )
        wakeLock!!.acquire()
        Logger.d("power manager executed")
    }
}
