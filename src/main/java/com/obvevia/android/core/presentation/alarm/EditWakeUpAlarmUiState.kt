/*
 * Snapshot shown by the alarm edit screen. The toast message and the permission flag are one-shot
 * requests that the screen clears after acting on them.
 */
package com.obvevia.android.core.presentation.alarm

data class EditWakeUpAlarmUiState(
    val favoriteNames: List<String> = emptyList(),
    val selectedFavoriteIndex: Int = 0,
    val timeHour: Int = 0,
    val timeMinute: Int = 0,
    val timeLoaded: Boolean = false,
    val alarmEnabled: Boolean = false,
    val pendingToastMessage: String? = null,
    val pendingRequestExactAlarmPermission: Boolean = false
)
