/*
 * Builds the genres view model with the given repository and rejects any class not assignable from
 * it.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvevia.android.core.repository.shoutcast.ShoutcastGenresRepository

class SearchShoutcastGenresViewModelFactory(
    private val repository: ShoutcastGenresRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passing this check means T is a supertype of the created class, so the cast below holds.
        if (!modelClass.isAssignableFrom(SearchShoutcastGenresViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        @Suppress("UNCHECKED_CAST")
        return SearchShoutcastGenresViewModel(repository) as T
    }
}
