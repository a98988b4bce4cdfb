/*
 * Immutable bundle of settings values: three text fields that default to empty strings and six
 * flags with fixed defaults.
 */
package com.obvevia.android.core.presentation.settings

data class SettingsSnapshot(
    val encoding: String = "",
    val maxBitrate: String = "",
    val alarmVolume: String = "",
    val limitByEncoding: Boolean = true,
    val limitByBitrate: Boolean = false,
    val checkBattery: Boolean = true,
    val stopOnIncomingCall: Boolean = true,
    val enableSongTags: Boolean = false,
    val autoAdjustAlarmVolume: Boolean = true
)
