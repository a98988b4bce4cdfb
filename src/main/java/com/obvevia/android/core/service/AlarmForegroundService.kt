package com.obvevia.android.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.obvevia.android.core.R
import com.obvevia.android.core.activity.StartWakeUpAlarmActivity
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.util.AlarmUtil
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication
import com.obvevia.android.core.util.SystemUtil

/**
 * A Foreground Service that fires a scheduled alarm: it shows a full-screen alarm notification
 * and starts the alarm station, or the built-in alarm clock sound if no station is usable.
 */
class AlarmForegroundService : Service() {

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        val pm = getSystemService(POWER_SERVICE) as? PowerManager
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG)
            wakeLock?.setReferenceCounted(false)
        } else {
            Logger.e("PowerManager is null, cannot create WakeLock for AlarmForegroundService.")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("AlarmForegroundService: onStartCommand received.")

        wakeLock?.let {
            if (!it.isHeld) {
                it.acquire(10 * 60 * 1000L) // Acquire for 10 minutes timeout
                Logger.d("AlarmForegroundService: WakeLock acquired.")
            }
        }

        createAlarmNotificationChannel(this.applicationContext)

        // PendingIntent for the full-screen alarm screen
        val fullScreenIntent = Intent(applicationContext, StartWakeUpAlarmActivity::class.java)

        // Start the alarm screen in its own task, reusing an existing instance if there is one
        fullScreenIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or // Needed to start an Activity from a Service context
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        )

        val fullScreenPendingIntent = PendingIntent.getActivity(
            applicationContext,
            Constants.ALARM_FIRE_PENDING_INTENT_REQUEST_CODE, // Unique request code
            fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(applicationContext, Constants.ALARM_FIRE_CHANNEL_ID)
            .setSmallIcon(R.drawable.monochrome_notification_icon)
            .setContentTitle(applicationContext.getString(R.string.wake_up_alarm))
            .setContentText(applicationContext.getString(R.string.alarm_is_ringing))
            .setPriority(NotificationCompat.PRIORITY_MAX) // For Android < O compatibility
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setAutoCancel(true)
            .setSound(null) // The sound comes from the station player or SystemUtil

        val notification = notificationBuilder.build()

        try {
            startForeground(Constants.ALARM_FIRE_NOTIFICATION_ID, notification)
            Logger.d("AlarmForegroundService: Started in foreground with notification ID: 888")
        } catch (e: SecurityException) {
            Logger.e("AlarmForegroundService: Failed to start foreground service: ${Log.getStackTraceString(e)}")
            stopSelf()
            return START_NOT_STICKY
        }

        Handler(Looper.getMainLooper()).postDelayed({
            Logger.d("AlarmForegroundService: Delayed stopSelf() called.")
            stopSelf()
        }, 15000)

        startAlarmStation()

        clearTriggeredAlarmState()
        Logger.d("AlarmForegroundService: stopSelf() scheduled with a delay.")

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
                Logger.d("AlarmForegroundService: WakeLock released.")
            }
        }
        Logger.d("AlarmForegroundService: onDestroy.")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null // We are not binding to this service
    }

    private fun startAlarmStation() {
        val application = this.application as RBApplication
        val station = AlarmUtil.getScheduledAlarmStation(application)
        if (station.streamingUrl == null || station.streamingUrl?.isEmpty() == true) {
            Logger.d("alarm: station is null or streaming URL is empty, starting alarm clock sound")
            playMP3sound()
        } else {
            station.setAsFavorite(true)
            Logger.d("alarm: starting station ${station.name}")
            application.lastStation = station
            application.startPlayer(application.lastStation, "alarm_scheduled")
        }
    }

    private fun clearTriggeredAlarmState() {
        try {
            AlarmUtil.setAlarmOff(getApplication() as RBApplication)
            Logger.d("AlarmForegroundService: cleared scheduled alarm after trigger")
        } catch (e: Exception) {
            Logger.e("AlarmForegroundService: failed to clear scheduled alarm: ${Log.getStackTraceString(e)}")
        }
    }

    private fun playMP3sound() {
        SystemUtil.prepareSoundFromResources(this, R.raw.alarm_clock, 0L)

        // Start playback once the sound has had time to prepare
        Handler(Looper.getMainLooper()).postDelayed({
            Logger.d("push the sound")
            SystemUtil.playLastPreparedSound()
        }, 3000)

    }

    companion object {
        private const val WAKELOCK_TAG = "ObveVia:AlarmForegroundServiceWakeLock"

        /**
         * Creates the notification channel for alarms.
         */
        @JvmStatic
        fun createAlarmNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = Constants.ALARM_FIRE_CHANNEL_ID
                val channelName = "ObveVia Alarms"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(channelId, channelName, importance).apply {
                    description = "Notifications for scheduled alarms"
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                }
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel)
                    Logger.d("Notification channel $channelId created by service.")
                } else {
                    Logger.e("NotificationManager is null in service, cannot create channel $channelId")
                }
            }
        }
    }
}
