/*
 * Publishes genre-list state to the UI. It shows the repository's cached primary genres when there
 * are any, and otherwise loads them in a coroutine. Each update copies the current state, so
 * fields that are not named keep their values. A failed load raises the dialog flag, and the
 * dialog callbacks clear it.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvevia.android.core.repository.shoutcast.ShoutcastGenresRepository
import com.obvevia.android.core.util.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchShoutcastGenresViewModel(
    private val repository: ShoutcastGenresRepository
) : ViewModel() {

    private val _uiState = MutableLiveData(SearchShoutcastGenresUiState())
    val uiState: LiveData<SearchShoutcastGenresUiState> = _uiState

    /**
     * Holds the running load so that requests made while it is active are ignored.
     */
    private var loadJob: Job? = null

    fun ensurePrimaryGenresLoaded() {
        val cachedGenres = repository.getCachedPrimaryGenres()
        // A non-empty cache skips the load and also clears any stale loading or error flags.
        if (cachedGenres.isNotEmpty()) {
            _uiState.value = currentState().copy(
                loading = false,
                genres = cachedGenres,
                showLoadErrorDialog = false
            )
            return
        }
        startLoadIfNeeded()
    }

    fun retryPrimaryGenresLoad() {
        startLoadIfNeeded()
    }

    fun onLoadErrorDialogShown() {
        clearLoadErrorDialogFlag()
    }

    fun onLoadErrorDialogDismissed() {
        clearLoadErrorDialogFlag()
    }

    fun onRetryFromLoadErrorDialog() {
        clearLoadErrorDialogFlag()
        startLoadIfNeeded()
    }

    private fun startLoadIfNeeded() {
        // Prevents parallel loads: retries or dialog callbacks made during an active load do
        // nothing.
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            _uiState.value = currentState().copy(loading = true, showLoadErrorDialog = false)
            try {
                val loadedGenres = repository.loadPrimaryGenres()
                _uiState.value = currentState().copy(
                    loading = false,
                    genres = loadedGenres,
                    showLoadErrorDialog = false
                )
            } catch (throwable: Throwable) {
                // Logging is wrapped so a failure inside it cannot stop the state update below.
                runCatching {
                    Logger.e(
                        "Search genres load failed: type=${throwable.javaClass.simpleName}, " +
                            "message=${throwable.message}"
                    )
                }
                // Re-reads the cache so the list shows whatever the repository still holds after
                // the failure.
                _uiState.value = currentState().copy(
                    loading = false,
                    genres = repository.getCachedPrimaryGenres(),
                    showLoadErrorDialog = true
                )
            }
        }
    }

    private fun clearLoadErrorDialogFlag() {
        _uiState.value = currentState().copy(showLoadErrorDialog = false)
    }

    private fun currentState(): SearchShoutcastGenresUiState {
        // Returns a default state if the LiveData value is null.
        return _uiState.value ?: SearchShoutcastGenresUiState()
    }
}
