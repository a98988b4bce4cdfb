/*
 * Stops the radio player as background work when the user's settings ask for it. Work is queued
 * through enqueueWork, and each item runs processIntent, which reads the settings from
 * RBApplication and calls killPlayer when either the battery check or stop-on-call is enabled. Any
 * error is logged and swallowed.
 */
package com.obvevia.android.core.service

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication

class HandleIncomingCallsService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        processIntent(intent)
    }

    /**
     * The intent's contents are never read; only the settings decide.
     */
    protected fun processIntent(intent: Intent) {
        Logger.d("handleincome service started")
        try {
            val app = this.application as RBApplication

            val settingsTO: SettingsTO = app.settingsProperty
            if (settingsTO.isCheckBatteryEnabled || settingsTO.stopOnIncomingCall) {
                Logger.d("handleincome 1 : is playing? = " + app.isPlayerPlaying)
                Logger.d("handleincome : killing the player")
                app.killPlayer()
                Logger.d("handleincome 2 : is playing? = " + app.isPlayerPlaying)
            }
        } catch (th: Throwable) {
            Logger.e(Log.getStackTraceString(th))
        }

    }

    companion object {
        /**
         * JobIntentService needs the same job id for all work queued to this class.
         */
        const val JOB_ID = 1005

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, HandleIncomingCallsService::class.java, JOB_ID, work)
        }
    }
}
