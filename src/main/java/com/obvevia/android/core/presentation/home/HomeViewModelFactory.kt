/*
 * Hands ViewModelProvider a HomeViewModel built on the repository given to this factory, so every
 * view model it creates shares that one repository; any class HomeViewModel cannot be assigned to
 * gets IllegalArgumentException.
 */
package com.obvevia.android.core.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.repository.home.HomeRepository

class HomeViewModelFactory(
    private val repository: HomeRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        @Suppress("UNCHECKED_CAST")
        return HomeViewModel(repository) as T
    }
}
