/*
 * Holds one snapshot of the alarm screen: the clock text, the snooze notice, whether controls are
 * enabled and at most one pending command.
 */
package com.obvevia.android.core.presentation.alarm

data class StartWakeUpAlarmUiState(
    val currentTimeText: String = "",
    val snoozedWarningText: String? = null,
    val controlsEnabled: Boolean = true,
    val pendingCommand: StartWakeUpAlarmCommandEvent? = null
)
