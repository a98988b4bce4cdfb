/*
 * Hands ViewModelProvider a new StartWakeUpAlarmViewModel built with no arguments; create throws
 * IllegalArgumentException for any class the view model cannot be assigned to.
 */
package com.obvevia.android.core.presentation.alarm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StartWakeUpAlarmViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(StartWakeUpAlarmViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        @Suppress("UNCHECKED_CAST")
        return StartWakeUpAlarmViewModel() as T
    }
}
