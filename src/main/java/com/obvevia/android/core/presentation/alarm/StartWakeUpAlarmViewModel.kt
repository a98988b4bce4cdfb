/*
 * Drives the wake-up alarm screen with two loops: one refreshes the clock text every second, and
 * one counts the alarm down until it expires on its own. Every update goes through state(), which
 * copies the current LiveData value, so any field not passed keeps its last value. Each user
 * action, and expiry, cancels both loops and posts a pending command. That command stays in the
 * state until the UI calls onCommandHandled.
 */
package com.obvevia.android.core.presentation.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StartWakeUpAlarmViewModel : ViewModel() {

    /**
     * "hh" is the 1-12 hour, so 12:30 PM shows as "12:30:00 PM".
     */
    private val timeFormatter = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
    private val _uiState = MutableLiveData(StartWakeUpAlarmUiState())
    private var clockJob: Job? = null
    private var countdownJob: Job? = null

    // Seconds left before the alarm expires on its own
    private var remainingSeconds = 600

    val uiState: LiveData<StartWakeUpAlarmUiState> = _uiState

    /**
     * Each loop is launched only when its job is not already active, so repeated calls do not
     * stack loops. The time is set at once so the text is not blank for the first second.
     */
    fun onScreenStarted() {
        updateCurrentTime()
        if (clockJob?.isActive != true) {
            clockJob = viewModelScope.launch {
                while (isActive) {
                    delay(1_000L)
                    updateCurrentTime()
                }
            }
        }
        if (countdownJob?.isActive == true) return

        // remainingSeconds is never reset, so a relaunched countdown resumes where it stopped.
        // Once it reaches 0, a new countdown returns without posting anything.
        countdownJob = viewModelScope.launch {
            while (true) {
                // Nothing is emitted when the countdown is already over or cancelled
                if (!isActive || remainingSeconds <= 0) return@launch
                delay(1_000L)
                // The decrement follows the delay, so from 600 this takes 600 one-second ticks
                // before it breaks out to post TIMER_EXPIRED.
                remainingSeconds--
                if (remainingSeconds <= 0) {
                    break
                }
            }
            // This cancels the running job itself, but the post below still happens because
            // nothing suspends before it.
            stopTimers()
            _uiState.value = state(
                pendingCommand = StartWakeUpAlarmCommandEvent(StartWakeUpAlarmCommandType.TIMER_EXPIRED)
            )
        }
    }

    fun onStopClicked() {
        stopTimers()
        _uiState.value = state(
            pendingCommand = StartWakeUpAlarmCommandEvent(StartWakeUpAlarmCommandType.FULL_STOP)
        )
    }

    fun onSnoozeClicked(minutes: Int) {
        // Here minutes only shapes the warning text, and controls are disabled until the state
        // changes again.
        stopTimers()
        _uiState.value = state(
            snoozedWarningText = "Snoozed for $minutes minutes",
            controlsEnabled = false,
            pendingCommand = StartWakeUpAlarmCommandEvent(
                StartWakeUpAlarmCommandType.SNOOZE,
                3000L
            )
        )
    }

    fun onOpenRadioClicked() {
        stopTimers()
        _uiState.value = state(
            pendingCommand = StartWakeUpAlarmCommandEvent(StartWakeUpAlarmCommandType.OPEN_HOME)
        )
    }

    /**
     * The other fields are kept, and clearing the command stops observers from getting it again
     * when LiveData redelivers the last value.
     */
    fun onCommandHandled() {
        _uiState.value = state(pendingCommand = null)
    }

    private fun updateCurrentTime() {
        _uiState.value = state(
            currentTimeText = timeFormatter.format(Calendar.getInstance().time)
        )
    }

    /**
     * After this, onScreenStarted launches both loops again.
     */
    private fun stopTimers() {
        countdownJob?.cancel()
        countdownJob = null
        clockJob?.cancel()
        clockJob = null
    }

    /**
     * Each default reads the current value, so callers name only what changes. For example,
     * state(pendingCommand = null) keeps the time, the warning and the enabled flag.
     */
    private fun state(
        currentTimeText: String = _uiState.value?.currentTimeText.orEmpty(),
        snoozedWarningText: String? = _uiState.value?.snoozedWarningText,
        controlsEnabled: Boolean = _uiState.value?.controlsEnabled ?: true,
        pendingCommand: StartWakeUpAlarmCommandEvent? = _uiState.value?.pendingCommand
    ): StartWakeUpAlarmUiState {
        return (_uiState.value ?: StartWakeUpAlarmUiState()).copy(
            currentTimeText = currentTimeText,
            snoozedWarningText = snoozedWarningText,
            controlsEnabled = controlsEnabled,
            pendingCommand = pendingCommand
        )
    }

    companion object {
        private const val MINUTES_INTERVAL = 10
    }
}
