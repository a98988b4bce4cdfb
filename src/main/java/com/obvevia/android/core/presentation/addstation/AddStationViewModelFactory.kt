/*
 * Creates AddStationViewModel instances with the supplied repository for ViewModelProvider, and
 * rejects any requested class that an AddStationViewModel cannot be assigned to.
 */
package com.obvevia.android.core.presentation.addstation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.repository.utility.AddStationRepository

class AddStationViewModelFactory(
    private val repository: AddStationRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(AddStationViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        // The cast holds because the check above proved that modelClass accepts an
        // AddStationViewModel.
        @Suppress("UNCHECKED_CAST")
        return AddStationViewModel(repository) as T
    }
}
