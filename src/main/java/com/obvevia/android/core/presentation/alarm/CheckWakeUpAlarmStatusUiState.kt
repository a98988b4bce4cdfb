/*
 * Holds one flag telling the alarm-check screen to finish.
 */
package com.obvevia.android.core.presentation.alarm

data class CheckWakeUpAlarmStatusUiState(val pendingFinish: Boolean = false)
