/*
 * Builds CheckWakeUpAlarmStatusViewModel instances that carry the application object, for use with
 * ViewModelProvider.
 */
package com.obvevia.android.core.presentation.alarm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.util.RBApplication

class CheckWakeUpAlarmStatusViewModelFactory(private val app: RBApplication) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class is rejected, so the unchecked cast below only ever returns the
        // type that was asked for.
        if (!modelClass.isAssignableFrom(CheckWakeUpAlarmStatusViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        @Suppress("UNCHECKED_CAST")
        return CheckWakeUpAlarmStatusViewModel(app) as T
    }
}
