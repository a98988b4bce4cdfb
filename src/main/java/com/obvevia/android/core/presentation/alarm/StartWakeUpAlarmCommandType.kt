/*
 * Lists the four commands the alarm view model posts for its screen.
 */
package com.obvevia.android.core.presentation.alarm

enum class StartWakeUpAlarmCommandType {
    FULL_STOP,
    SNOOZE,
    OPEN_HOME,
    TIMER_EXPIRED
}
