/*
 * Holds app-wide settings and keys as static values. The @JvmField vars (DEBUG, SUPPORT_EMAIL,
 * LOG_TAG, APP_NAME) are mutable static fields that Java code can read and write directly. Each
 * const val is inlined into its callers at compile time, so changing one needs a rebuild of every
 * user.
 */
package com.obvevia.android.core.inf

object Constants {

    @JvmField
    var DEBUG = false
    @JvmField
    var SUPPORT_EMAIL = "support@mail.example"

    @JvmField
    var LOG_TAG = "obvevia"
    @JvmField
    var APP_NAME = "obveVia"
    const val FACEBOOK_URL = "http://m.facebook.com/pages/exampleapp/00000000000"

    const val ALARM_FIRE_NOTIFICATION_ID = 888
    const val ALARM_FIRE_PENDING_INTENT_REQUEST_CODE = 999
    const val ACTION_WAKE_UP_ALARM = "RB_WAKE_UP_ALARM"

    const val ALARM_SHOW_PENDING_INTENT_REQUEST_CODE = 1000

    const val NO_CONNECTION = "No Connection to the server"

    const val DB_VERSION = 10

    const val ALARM_FIRE_CHANNEL_ID = "rb_alarm_fire_channel"

    const val RB_PLAYER_ON_NOTIFICATION = 9

    const val TRUE = "true"
    const val FALSE = "false"

    /**
     * The four search types take the distinct values 0 to 3.
     */
    const val SCSEARCH_RANDOM = 0
    const val SCSEARCH_BY_CONTENT = 1
    const val SCSEARCH_BY_STATION = 2
    const val SCSEARCH_BY_GENRE = 3
    const val SCSEARCH_STRING = "scsearch_string"
    const val SCSEARCH_TYPE = "scsearch_type"

    const val SLEEP_TIMER_BAR_VALUE = "sleep_timer_bar_value"
    const val POST = "POST"
    const val SLEEP_TIMER_NOTIFICATION = 7
    const val WAKE_UP_ALARM_NOTIFICATION = 8

    const val ACTION_HANDLE_INCOMING_CALLS = "com.obvevia.android.intent.HandleIncomingCalls"
}
