/*
 * Drives the wake-up alarm edit screen. refreshScreenState loads the favorites and the stored
 * alarm into an immutable state, and the toggle and exit handlers schedule or cancel the alarm
 * through AlarmUtil. Every handler copies the latest state, so any field it does not touch carries
 * over. Both handlers index into the favorites list cached by refreshScreenState, so that method
 * must run before them. Toast and permission requests stay set until the screen calls the matching
 * handled method.
 */
package com.obvevia.android.core.presentation.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvevia.android.core.R
import com.obvevia.android.core.repository.persistence.AlarmRepository
import com.obvevia.android.core.repository.persistence.FavoritesRepository
import com.obvevia.android.core.to.AlarmTO
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.util.AlarmUtil
import com.obvevia.android.core.util.RBApplication

class EditWakeUpAlarmViewModel(
    private val app: RBApplication,
    private val favoritesRepository: FavoritesRepository,
    private val alarmRepository: AlarmRepository
) : ViewModel() {
    private val _uiState = MutableLiveData(EditWakeUpAlarmUiState())
    val uiState: LiveData<EditWakeUpAlarmUiState> = _uiState

    /**
     * Starts empty, so turning the toggle on before a refresh reports that no favorite exists.
     */
    private var cachedFavorites: FavoritesTO = FavoritesTO()

    /**
     * Falls back to the default state if the LiveData holds no value.
     */
    private fun currentState(): EditWakeUpAlarmUiState = _uiState.value ?: EditWakeUpAlarmUiState()

    fun refreshScreenState() {
        // If loading fails, the list falls back to the application's favorites, and then to an
        // empty list.
        cachedFavorites = runCatching { favoritesRepository.loadFavorites() }
            .getOrElse { app.favoritesProperty ?: FavoritesTO() }

        // Null names become blank strings, so each position still lines up with cachedFavorites.
        val names = (0 until cachedFavorites.size).map { index ->
            cachedFavorites[index].name ?: ""
        }

        val alarm = alarmRepository.loadAlarm()
        val isAlarmActive = isAlarmScheduled(alarm)

        // Without an active alarm, the previous selection and picker time are kept.
        var selectedIndex = currentState().selectedFavoriteIndex
        var hour = currentState().timeHour
        var minute = currentState().timeMinute
        var timeLoaded = currentState().timeLoaded

        if (isAlarmActive) {
            hour = alarm.hour
            minute = alarm.minute
            timeLoaded = true

            val scheduledStationName = alarm.name
            // The first name that matches, ignoring case, wins; with no match the earlier
            // selection stays.
            val idx = names.indexOfFirst { it.equals(scheduledStationName, ignoreCase = true) }
            if (idx != -1) selectedIndex = idx
        }

        // For example, five favorites and an old index of 7 reset to 0; an empty list also gives
        // 0.
        if (names.isEmpty() || selectedIndex < 0 || selectedIndex >= names.size) {
            selectedIndex = 0
        }

        // A refresh discards any pending toast or permission request.
        _uiState.value = currentState().copy(
            favoriteNames = names,
            selectedFavoriteIndex = selectedIndex,
            timeHour = hour,
            timeMinute = minute,
            timeLoaded = timeLoaded,
            alarmEnabled = isAlarmActive,
            pendingToastMessage = null,
            pendingRequestExactAlarmPermission = false
        )
    }

    fun onAlarmToggleChanged(
        enabled: Boolean,
        selectedFavoriteIndex: Int,
        pickerHour: Int,
        pickerMinute: Int,
        notificationsDisabled: Boolean,
        exactAlarmPermissionGranted: Boolean
    ) {
        if (enabled) {
            turnAlarmOn(
                selectedFavoriteIndex = selectedFavoriteIndex,
                pickerHour = pickerHour,
                pickerMinute = pickerMinute,
                notificationsDisabled = notificationsDisabled,
                exactAlarmPermissionGranted = exactAlarmPermissionGranted
            )
        } else {
            AlarmUtil.setAlarmOff(app)
            _uiState.value = currentState().copy(alarmEnabled = false)
        }
    }

    /**
     * Saves picker changes on leaving, but only when an alarm is already on and the favorite index
     * is valid.
     */
    fun onExitRequested(selectedFavoriteIndex: Int, pickerHour: Int, pickerMinute: Int) {
        val alarm = alarmRepository.loadAlarm()
        if (!isAlarmScheduled(alarm)) return

        if (cachedFavorites.size < 1) return
        if (selectedFavoriteIndex < 0 || selectedFavoriteIndex >= cachedFavorites.size) return

        val station = cachedFavorites[selectedFavoriteIndex]

        // For example, a stored 07:30 against a picker value of 07:45 counts as a time change.
        val timeChanged = alarm.hour != pickerHour || alarm.minute != pickerMinute
        // A null URL or name is compared as blank, ignoring case.
        val stationChanged = !((station.streamingUrl ?: "").equals(alarm.url, ignoreCase = true) &&
            (station.name ?: "").equals(alarm.name, ignoreCase = true))

        if (timeChanged || stationChanged) {
            AlarmUtil.setAlarmOn(app, station, pickerHour, pickerMinute, "alarm_screen_back_save")
            _uiState.value = currentState().copy(
                selectedFavoriteIndex = selectedFavoriteIndex,
                timeHour = pickerHour,
                timeMinute = pickerMinute,
                timeLoaded = true,
                alarmEnabled = true
            )
        }
    }

    /**
     * The screen calls this after showing the toast, so the toast is not shown again.
     */
    fun onToastHandled() {
        _uiState.value = currentState().copy(pendingToastMessage = null)
    }

    fun onExactAlarmPermissionRequestHandled() {
        _uiState.value = currentState().copy(pendingRequestExactAlarmPermission = false)
    }

    private fun turnAlarmOn(
        selectedFavoriteIndex: Int,
        pickerHour: Int,
        pickerMinute: Int,
        notificationsDisabled: Boolean,
        exactAlarmPermissionGranted: Boolean
    ) {
        // Checks run in order and only the first failure is reported; each failure leaves
        // alarmEnabled false, so the switch reverts.
        if (cachedFavorites.size < 1) {
            _uiState.value = currentState().copy(
                alarmEnabled = false,
                pendingToastMessage = app.getString(R.string.you_need_to_have_at_least_one_favorite)
            )
            return
        }

        if (notificationsDisabled) {
            _uiState.value = currentState().copy(
                alarmEnabled = false,
                pendingToastMessage = "Please, enable the notifications for ObveVia"
            )
            return
        }

        // The flag asks the screen to open the permission request;
        // onExactAlarmPermissionRequestHandled clears it.
        if (!exactAlarmPermissionGranted) {
            _uiState.value = currentState().copy(
                alarmEnabled = false,
                pendingToastMessage = "Please allow exact alarm permission to set wake-up alarms",
                pendingRequestExactAlarmPermission = true
            )
            return
        }

        // An out-of-range index turns the toggle off and shows no message.
        if (selectedFavoriteIndex < 0 || selectedFavoriteIndex >= cachedFavorites.size) {
            _uiState.value = currentState().copy(alarmEnabled = false)
            return
        }

        val station = cachedFavorites[selectedFavoriteIndex]
        AlarmUtil.setAlarmOn(app, station, pickerHour, pickerMinute, "alarm_toggle_on")

        _uiState.value = currentState().copy(
            selectedFavoriteIndex = selectedFavoriteIndex,
            timeHour = pickerHour,
            timeMinute = pickerMinute,
            timeLoaded = true,
            alarmEnabled = true,
            pendingToastMessage = null,
            pendingRequestExactAlarmPermission = false
        )
    }

    /**
     * An alarm with an empty URL counts as not scheduled.
     */
    private fun isAlarmScheduled(alarm: AlarmTO?): Boolean = alarm != null && alarm.url.isNotEmpty()
}
