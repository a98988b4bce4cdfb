/*
 * Builds SettingsViewModel with the given application and repository when ViewModelProvider asks
 * for it, letting the view model take constructor arguments.
 */
package com.obvevia.android.core.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.repository.persistence.SettingsRepository
import com.obvevia.android.core.util.RBApplication

class SettingsViewModelFactory(
    private val app: RBApplication,
    private val settingsRepository: SettingsRepository,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts SettingsViewModel or any supertype of it. Any other class throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            return SettingsViewModel(app, settingsRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
