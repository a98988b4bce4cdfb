/*
 * Builds SearchResultsShoutcastViewModel with the given repository for ViewModelProvider, and
 * throws IllegalArgumentException for any other requested class.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.repository.shoutcast.SearchResultsShoutcastRepository

class SearchResultsShoutcastViewModelFactory(
    private val repository: SearchResultsShoutcastRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SearchResultsShoutcastViewModel::class.java)) {
            // The cast is unchecked, but the assignability test above makes it hold.
            return SearchResultsShoutcastViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
