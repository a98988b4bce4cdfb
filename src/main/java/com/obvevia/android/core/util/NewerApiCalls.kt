/*
 * Groups thin wrappers that pass their arguments straight to platform APIs: building a
 * notification channel, setting a window's display-cutout layout mode, and letting the wake-up
 * alarm activity show over the lock screen and turn the screen on.
 */
package com.obvevia.android.core.util

import android.app.NotificationChannel
import android.view.WindowManager
import com.obvevia.android.core.activity.StartWakeUpAlarmActivity

// Platform calls that need a newer API level than the minimum one.
object NewerApiCalls {
    fun initialize() {
    }

    fun createChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    fun setLayoutInDisplayCutoutMode(
        params: WindowManager.LayoutParams,
        mode: Int
    ) {
        params.layoutInDisplayCutoutMode = mode
    }

    fun setShowWhenLocked(activity: StartWakeUpAlarmActivity, show: Boolean) {
        activity.setShowWhenLocked(show)
    }

    fun setTurnScreenOn(activity: StartWakeUpAlarmActivity, turnOn: Boolean) {
        activity.setTurnScreenOn(turnOn)
    }
}
