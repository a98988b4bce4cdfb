/*
 * Holds the values shown on the settings screen, plus pendingChangedKeys: the keys changed by the
 * last save that still await reporting, or null.
 */
package com.obvevia.android.core.presentation.settings

data class SettingsUiState(
    val encoding: String = "",
    val maxBitrate: String = "",
    val alarmVolume: String = "",
    val limitByEncoding: Boolean = true,
    val limitByBitrate: Boolean = false,
    val checkBattery: Boolean = true,
    val stopOnIncomingCall: Boolean = true,
    val enableSongTags: Boolean = false,
    val autoAdjustAlarmVolume: Boolean = true,
    val pendingChangedKeys: List<String>? = null,
)
