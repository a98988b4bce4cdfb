/*
 * Restores the stored alarm once per view model by calling
 * AlarmUtil.reinstantiateAlarmFromDbOnBoot, then publishes a pending-finish state. The observer
 * acts on that state and calls onFinishHandled to clear it.
 */
package com.obvevia.android.core.presentation.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvevia.android.core.util.AlarmUtil
import com.obvevia.android.core.util.RBApplication

class CheckWakeUpAlarmStatusViewModel(private val app: RBApplication) : ViewModel() {
    private val _uiState = MutableLiveData(CheckWakeUpAlarmStatusUiState())
    val uiState: LiveData<CheckWakeUpAlarmStatusUiState> = _uiState
    /**
     * Stops repeat runs while this instance lives, for example after a configuration change.
     */
    private var checked = false

    fun ensureAlarmStatusChecked() {
        if (checked) return
        checked = true
        AlarmUtil.reinstantiateAlarmFromDbOnBoot(app)
        _uiState.value = CheckWakeUpAlarmStatusUiState(pendingFinish = true)
    }

    fun onFinishHandled() {
        _uiState.value = CheckWakeUpAlarmStatusUiState(pendingFinish = false)
    }
}
