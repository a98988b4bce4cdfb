/*
 * Sends breadcrumb messages and exceptions to Firebase Crashlytics. Both report methods pass their
 * text through logToCrashlytics, which prefixes the event type name and writes any exception from
 * the log call to Logcat instead of throwing. recordException logs a WARNING breadcrumb before
 * recording the throwable.
 */
package com.obvevia.android.core.util

import android.content.Intent
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReportingHelper {
    private enum class EventTypeAction {
        INTENT,
        WARNING
    }

    @JvmStatic
    fun reportIntentParameters(callingPath: String?, intent: Intent?) {
        logToCrashlytics(EventTypeAction.INTENT, "$callingPath : ${intent?.let { getIntentExtrasKeysAsString(it) } ?: "intent null"}")
    }

    @JvmStatic
    fun reportWarningMessage(message: String?) {
        logToCrashlytics(EventTypeAction.WARNING, message)
    }

    @JvmStatic
    fun recordException(throwable: Throwable) {
        reportWarningMessage("Record Exception")
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     * Lists only the keys of the extras, each followed by ", ", so keys a and b give "intent keys:
     * a, b, ". An intent with no extras yields just the prefix, while a null intent is reported as
     * "intent null" by the caller.
     */
    private fun getIntentExtrasKeysAsString(intent: Intent): String {
        val sb = StringBuilder("intent keys: ")
        intent.extras?.keySet()?.forEach { key ->
            sb.append(key).append(", ")
        }
        return sb.toString()
    }

    private fun logToCrashlytics(eventTypeAction: EventTypeAction, message: String?) {
        try {
            logMessage("${eventTypeAction.name} : $message")
        } catch (e: Exception) {
            Log.e("CrashReportingHelper", Log.getStackTraceString(e))
        }
    }

    private fun logMessage(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }
}
