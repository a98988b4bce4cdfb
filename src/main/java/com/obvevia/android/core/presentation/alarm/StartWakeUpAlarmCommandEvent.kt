/*
 * Pairs a StartWakeUpAlarmCommandType with a finish delay, which is zero by default.
 */
package com.obvevia.android.core.presentation.alarm

data class StartWakeUpAlarmCommandEvent(
    val type: StartWakeUpAlarmCommandType,
    val finishDelayMs: Long = 0
)
