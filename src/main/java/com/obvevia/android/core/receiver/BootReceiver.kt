/*
 * Restores scheduled alarms after the device finishes booting. onReceive accepts only the
 * boot-completed broadcast and needs the application object to be an RBApplication. It then works
 * out whether exact alarms may be scheduled, and only if they may does it hand off to AlarmUtil to
 * rebuild the alarms from the database.
 */
package com.obvevia.android.core.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.obvevia.android.core.util.AlarmUtil
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication

class BootReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Takes plain values, so it can be called without a device. For example, with S being API
         * 31, sdkInt 30 with false gives true, while sdkInt 33 with false gives false.
         */
        @JvmStatic
        fun shouldRestoreAlarmAfterBoot(
            sdkInt: Int,
            canScheduleExactAlarms: Boolean,
        ): Boolean {
            return sdkInt < Build.VERSION_CODES.S || canScheduleExactAlarms
        }
    }

    override fun onReceive(context: Context, pIntent: Intent?) {
        Logger.d("boot receiver called")
        if (pIntent == null || Intent.ACTION_BOOT_COMPLETED != pIntent.action) {
            Logger.d("boot receiver: ignoring unexpected intent")
            return
        }

        val receivedContext = context.applicationContext
        if (receivedContext !is RBApplication) {
            Logger.e("boot receiver : invalid application context")
            return
        }

        val app = receivedContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        // Below S exact alarms are treated as always allowed; from S on the alarm manager is asked.
        val canScheduleExactAlarms = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else {
            // A missing AlarmManager counts as not allowed.
            alarmManager?.canScheduleExactAlarms() ?: false
        }

        if (!shouldRestoreAlarmAfterBoot(Build.VERSION.SDK_INT, canScheduleExactAlarms)) {
            Logger.e("boot receiver : can't schedule the alarm")
            return
        }

        AlarmUtil.reinstantiateAlarmFromDbOnBoot(app)
    }
}
