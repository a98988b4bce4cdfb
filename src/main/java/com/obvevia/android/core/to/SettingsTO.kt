/*
 * Holds settings with their defaults. Most flags are private, read through an is-property and
 * written through a set method. Encoding, bitrate, alarm volume and the incoming-call flag are
 * public vars. Nothing here validates or parses the values.
 */
package com.obvevia.android.core.to

class SettingsTO {

	// Named encoding values; encoding starts as ENCODING_MP3, "mpeg".
	companion object {
		const val ENCODING_MP3 = "mpeg"
		const val ENCOIND_AAC_AACPLUS = "aac"
	}

	private var searchLimitationByEncoding = true
	private var searchLimitationByBitrate = false
	private var autoAdjustAlarmVolume = true
	var encoding = ENCODING_MP3
	// Empty by default and stored as text, not as a number.
	var maxBitrate = ""
	// Kept as text, so "70" is neither parsed nor range-checked here.
	var alarmVolume = "70"
	private var autoStartLastStation = false
	private var autoReconnectOnDisconnect = false
	private var checkBattery = true
	// A public var, so it has no is/set pair like the other flags.
	var stopOnIncomingCall = true
	private var mustRequestIcyTags = false

	val isLimitedByEncoding: Boolean get() {
		return searchLimitationByEncoding
	}

	fun setLimitByEncoding(flag: Boolean) {
		searchLimitationByEncoding = flag
	}

	val isLimitedByBitrate: Boolean get() {
		return searchLimitationByBitrate
	}

	fun setLimitByBitrate(flag: Boolean) {
		searchLimitationByBitrate = flag
	}

	val isAutoAdjustAlarmVolumeEnabled: Boolean get() {
		return autoAdjustAlarmVolume
	}

	fun setAutoAdjustAlarmVolume(flag: Boolean) {
		autoAdjustAlarmVolume = flag
	}

	val isLastPlayOnStartEnabled: Boolean get() {
		return autoStartLastStation
	}

	fun setLastPlayOnStart(flag: Boolean) {
		autoStartLastStation = flag
	}

	val isAutoReconnectEnabled: Boolean get() {
		return autoReconnectOnDisconnect
	}

	fun setAutoReconnect(flag: Boolean) {
		autoReconnectOnDisconnect = flag
	}

	val isCheckBatteryEnabled: Boolean get() {
		return checkBattery
	}

	fun setCheckBattery(flag: Boolean) {
		checkBattery = flag
	}

	val isMustRequestIcyTagsEnabled: Boolean get() {
		return mustRequestIcyTags
	}

	fun setMustRequestIcyTags(value: Boolean) {
		mustRequestIcyTags = value
	}
}
