/*
 * Supplies EditWakeUpAlarmViewModel with the application and both repositories, so that
 * ViewModelProvider can build it with those dependencies.
 */
package com.obvevia.android.core.presentation.alarm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.repository.persistence.AlarmRepository
import com.obvevia.android.core.repository.persistence.FavoritesRepository
import com.obvevia.android.core.util.RBApplication

class EditWakeUpAlarmViewModelFactory(
    private val app: RBApplication,
    private val favoritesRepository: FavoritesRepository,
    private val alarmRepository: AlarmRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only EditWakeUpAlarmViewModel or one of its supertypes passes; anything else throws,
        // which keeps the cast below from returning the wrong type.
        if (!modelClass.isAssignableFrom(EditWakeUpAlarmViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        @Suppress("UNCHECKED_CAST")
        return EditWakeUpAlarmViewModel(app, favoritesRepository, alarmRepository) as T
    }
}
