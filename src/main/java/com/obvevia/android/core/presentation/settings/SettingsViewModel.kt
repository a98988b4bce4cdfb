/*
 * Backs the settings screen. loadSettings reads the stored settings, copies them into the
 * application's shared settings object and publishes them as SettingsUiState. saveSettingsFromForm
 * writes the form values back onto that shared object, persists it and publishes the result. A
 * snapshot of the last loaded or saved values lets each save report which keys changed. The
 * observer reads pendingChangedKeys once, then calls onSettingsChangedAnalyticsHandled to clear
 * it.
 */
package com.obvevia.android.core.presentation.settings

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvevia.android.core.repository.persistence.SettingsRepository
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication

class SettingsViewModel(
    private val app: RBApplication,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    /**
     * Starts with defaults so observers get a value before loadSettings runs. Every update uses
     * setValue, so these methods must be called on the main thread.
     */
    private val _uiState = MutableLiveData(SettingsUiState())
    val uiState: LiveData<SettingsUiState> = _uiState
    /**
     * Holds the values last loaded or saved. changedKeys compares each save against it, and then
     * it moves to the saved values.
     */
    private var analyticsBaseline: SettingsSnapshot = SettingsSnapshot()

    /**
     * Falls back to defaults only when the LiveData value is null, so copy() always has a base.
     */
    private val currentState: SettingsUiState
        get() = _uiState.value ?: SettingsUiState()

    fun loadSettings() {
        // A failed read is logged and replaced by the in-memory settings, or by a new SettingsTO
        // when the application holds none, so the screen still shows values.
        val persisted = try {
            settingsRepository.loadSettings()
        } catch (e: Exception) {
            Logger.e("Failed to load settings, falling back to default: ${Log.getStackTraceString(e)}")
            app.settingsProperty ?: SettingsTO()
        }

        // Brings the shared in-memory settings in line with what was read. When the application
        // holds none, nothing is copied.
        syncAppSettings(persisted)

        // After syncing, the shared object carries the same values as persisted, so either source
        // gives the same screen. The baseline resets here, so the next save reports only changes
        // against what was loaded.
        val source = app.settingsProperty ?: persisted
        analyticsBaseline = source.snapshot()
        // pendingChangedKeys is cleared because a load is not a user change.
        _uiState.value = currentState.copy(
            encoding = source.encoding,
            maxBitrate = source.maxBitrate,
            alarmVolume = source.alarmVolume,
            limitByEncoding = source.isLimitedByEncoding,
            limitByBitrate = source.isLimitedByBitrate,
            checkBattery = source.isCheckBatteryEnabled,
            stopOnIncomingCall = source.stopOnIncomingCall,
            enableSongTags = source.isMustRequestIcyTagsEnabled,
            autoAdjustAlarmVolume = source.isAutoAdjustAlarmVolumeEnabled,
            pendingChangedKeys = null,
        )
    }

    fun saveSettingsFromForm(
        encoding: String,
        maxBitrate: String,
        alarmVolume: String,
        limitByEncoding: Boolean,
        limitByBitrate: Boolean,
        checkBattery: Boolean,
        stopOnIncomingCall: Boolean,
        enableSongTags: Boolean,
        autoAdjustAlarmVolume: Boolean,
    ) {
        // Form values are written onto the application's shared object in place, so other readers
        // see them. Without one, a new SettingsTO is filled and used only for this save.
        val settings = app.settingsProperty ?: SettingsTO()
        settings.encoding = encoding
        settings.maxBitrate = maxBitrate
        settings.alarmVolume = alarmVolume
        settings.setLimitByEncoding(limitByEncoding)
        settings.setLimitByBitrate(limitByBitrate)
        settings.setCheckBattery(checkBattery)
        settings.stopOnIncomingCall = stopOnIncomingCall
        settings.setMustRequestIcyTags(enableSongTags)
        settings.setAutoAdjustAlarmVolume(autoAdjustAlarmVolume)

        // A save failure is only logged. The screen and the baseline below still move to the form
        // values, so the stored settings may lag behind what is shown.
        try {
            settingsRepository.saveSettings(settings)
        } catch (e: Exception) {
            Logger.e("Failed to save settings: ${Log.getStackTraceString(e)}")
        }

        val newSnapshot = settings.snapshot()
        // Example: if only the alarm volume went from 5 to 7 since the last load or save, changed
        // is [alarm_volume].
        val changed = changedKeys(analyticsBaseline, newSnapshot)
        analyticsBaseline = newSnapshot

        // An empty change list becomes null, so observers get pendingChangedKeys only when
        // something actually changed.
        _uiState.value = currentState.copy(
            encoding = settings.encoding,
            maxBitrate = settings.maxBitrate,
            alarmVolume = settings.alarmVolume,
            limitByEncoding = settings.isLimitedByEncoding,
            limitByBitrate = settings.isLimitedByBitrate,
            checkBattery = settings.isCheckBatteryEnabled,
            stopOnIncomingCall = settings.stopOnIncomingCall,
            enableSongTags = settings.isMustRequestIcyTagsEnabled,
            autoAdjustAlarmVolume = settings.isAutoAdjustAlarmVolumeEnabled,
            pendingChangedKeys = changed.takeIf { it.isNotEmpty() },
        )
    }

    /**
     * The observer calls this after it has reported pendingChangedKeys, so the same keys are not
     * reported again on the next emission.
     */
    fun onSettingsChangedAnalyticsHandled() {
        _uiState.value = currentState.copy(pendingChangedKeys = null)
    }

    /**
     * Copies field by field rather than replacing the object, which keeps the application's
     * existing instance. Returns at once when there is none.
     */
    private fun syncAppSettings(source: SettingsTO) {
        val target = app.settingsProperty ?: return
        target.encoding = source.encoding
        target.maxBitrate = source.maxBitrate
        target.alarmVolume = source.alarmVolume
        target.setLimitByEncoding(source.isLimitedByEncoding)
        target.setLimitByBitrate(source.isLimitedByBitrate)
        target.setCheckBattery(source.isCheckBatteryEnabled)
        target.stopOnIncomingCall = source.stopOnIncomingCall
        target.setMustRequestIcyTags(source.isMustRequestIcyTagsEnabled)
        target.setAutoAdjustAlarmVolume(source.isAutoAdjustAlarmVolumeEnabled)
    }

    /**
     * Captures the current values, so later edits to the same SettingsTO instance do not change
     * the baseline.
     */
    private fun SettingsTO.snapshot(): SettingsSnapshot = SettingsSnapshot(
        encoding = encoding,
        maxBitrate = maxBitrate,
        alarmVolume = alarmVolume,
        limitByEncoding = isLimitedByEncoding,
        limitByBitrate = isLimitedByBitrate,
        checkBattery = isCheckBatteryEnabled,
        stopOnIncomingCall = stopOnIncomingCall,
        enableSongTags = isMustRequestIcyTagsEnabled,
        autoAdjustAlarmVolume = isAutoAdjustAlarmVolumeEnabled,
    )

    /**
     * Returns the keys in fixed field order. The string fields go through orEmpty, so null and
     * empty count as equal. maxBitrate is reported under the key bitrate, and enableSongTags under
     * request_song_tags.
     */
    private fun changedKeys(before: SettingsSnapshot, after: SettingsSnapshot): List<String> {
        val changed = mutableListOf<String>()
        if (before.encoding.orEmpty() != after.encoding.orEmpty()) changed.add("encoding")
        if (before.maxBitrate.orEmpty() != after.maxBitrate.orEmpty()) changed.add("bitrate")
        if (before.alarmVolume.orEmpty() != after.alarmVolume.orEmpty()) changed.add("alarm_volume")
        if (before.limitByEncoding != after.limitByEncoding) changed.add("limit_by_encoding")
        if (before.limitByBitrate != after.limitByBitrate) changed.add("limit_by_bitrate")
        if (before.checkBattery != after.checkBattery) changed.add("check_battery")
        if (before.stopOnIncomingCall != after.stopOnIncomingCall) changed.add("stop_on_incoming_call")
        if (before.enableSongTags != after.enableSongTags) changed.add("request_song_tags")
        if (before.autoAdjustAlarmVolume != after.autoAdjustAlarmVolume) changed.add("auto_adjust_alarm_volume")
        return changed
    }
}
