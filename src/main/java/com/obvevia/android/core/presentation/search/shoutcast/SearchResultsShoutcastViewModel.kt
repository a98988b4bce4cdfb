/*
 * Drives a paged station search screen by asking the repository for a page of stations or for one
 * station's stream options, or by waiting before a playback start. Each outcome is published as a
 * copy of one immutable UI state in LiveData. initialize must run first, and searches and station
 * lookups are ignored until it has. Searches and station lookups share activeJob, so only one of
 * them runs at a time, while the playback wait has its own job. Results the screen must act on
 * once sit in pending fields until the matching Handled method clears them.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvevia.android.core.R
import com.obvevia.android.core.repository.shoutcast.SearchResultsShoutcastRepository
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchResultsShoutcastViewModel(
    private val repository: SearchResultsShoutcastRepository
) : ViewModel() {
    companion object {
        /**
         * This is how long onPlaybackStartDelayRequested waits, with the tuning dialog showing,
         * before it publishes pendingPlaybackStart.
         */
        private const val PLAYBACK_START_DELAY_MS = 3000L
    }

    private val _uiState = MutableLiveData(SearchResultsShoutcastUiState())
    val uiState: LiveData<SearchResultsShoutcastUiState> = _uiState

    /**
     * A repeat call to initialize, such as one made after the screen is recreated with the same
     * view model, keeps the stored arguments and page instead of restarting the search.
     */
    private var initialized = false
    private var searchType = 0
    private var searchString: String? = null
    private var settings: SettingsTO? = null
    private var limit = 20
    /**
     * Holds the running search or station lookup. While it is active, new searches and selections
     * return without doing anything.
     */
    private var activeJob: Job? = null
    private var playbackDelayJob: Job? = null

    /**
     * LiveData values are nullable in type, so a default state is used if the value is ever null.
     */
    private fun currentState(): SearchResultsShoutcastUiState =
        _uiState.value ?: SearchResultsShoutcastUiState()

    fun initialize(searchType: Int, searchString: String?, limit: Int, settings: SettingsTO) {
        if (initialized) return

        initialized = true
        this.searchType = searchType
        this.searchString = searchString
        this.limit = limit
        this.settings = settings
        startSearch(action = "initial")
    }

    fun onRefreshRequested() {
        startSearch(action = "refresh")
    }

    fun onBackRequested() {
        val currentPage = currentState().currentPage
        // Page 0 is the first page, so going back from page 0 does nothing, while going back from
        // page 3 loads page 2.
        if (currentPage <= 0) return
        startSearch(action = "back", targetPage = currentPage - 1)
    }

    fun onForwardRequested() {
        val state = currentState()
        // An empty current page counts as the end of the results, so forward stops there. With
        // results on page 2, forward loads page 3.
        if (state.stations.isEmpty()) return
        startSearch(action = "forward", targetPage = state.currentPage + 1)
    }

    fun onStationSelected(station: StationTO) {
        // A selection made while a search or lookup is running is dropped, not queued.
        if (!initialized || activeJob?.isActive == true) return

        activeJob = viewModelScope.launch {
            try {
                // Older pending events are cleared so that a stale error or options event is not
                // handled alongside the new lookup.
                _uiState.value = currentState().copy(
                    loadingDialog = SearchResultsShoutcastLoadingDialogState(
                        messageResId = R.string.tuning,
                        cancelable = true
                    ),
                    pendingTechnicalError = null,
                    pendingStreamOptions = null,
                    pendingPlaybackStart = null
                )
                val options = repository.loadStreamOptions(station)
                _uiState.value = currentState().copy(
                    loadingDialog = null,
                    pendingStreamOptions = SearchResultsShoutcastStreamOptionsEvent(station, options)
                )
            } catch (t: CancellationException) {
                // Cancellation comes from onProgressDialogCancelled or onScreenStopped. The dialog
                // closes but no error is posted, and rethrowing lets the coroutine finish as
                // cancelled.
                _uiState.value = currentState().copy(loadingDialog = null)
                throw t
            } catch (t: Throwable) {
                _uiState.value = currentState().copy(
                    loadingDialog = null,
                    pendingTechnicalError = SearchResultsShoutcastTechnicalErrorEvent(t)
                )
            } finally {
                if (activeJob == coroutineContext[Job]) {
                    activeJob = null
                }
            }
        }
    }

    fun onProgressDialogCancelled() {
        // Each cancelled job's finally block clears its own reference. The state is reset here
        // directly so the dialog closes at once.
        activeJob?.cancel()
        playbackDelayJob?.cancel()
        _uiState.value = currentState().copy(loadingDialog = null, pendingPlaybackStart = null)
    }

    fun onScreenStopped() {
        val state = currentState()
        var nextState = state
        var changed = false

        // Only a cancelable dialog, from a station lookup or a playback wait, is closed here. A
        // search shows a non-cancelable dialog, so it keeps running while the screen is stopped.
        if (state.loadingDialog?.cancelable == true) {
            activeJob?.cancel()
            nextState = nextState.copy(loadingDialog = null)
            changed = true
        }

        playbackDelayJob?.cancel()
        if (state.pendingPlaybackStart != null) {
            nextState = nextState.copy(pendingPlaybackStart = null)
            changed = true
        }

        // The write is skipped when nothing changed, so observers get no extra update.
        if (changed) _uiState.value = nextState
    }

    fun onTechnicalErrorHandled() {
        _uiState.value = currentState().copy(pendingTechnicalError = null)
    }

    fun onSearchAnalyticsHandled() {
        _uiState.value = currentState().copy(pendingSearchAnalytics = null)
    }

    fun onStreamOptionsHandled() {
        _uiState.value = currentState().copy(pendingStreamOptions = null)
    }

    fun onPlaybackStartDelayRequested(station: StationTO) {
        // A second request restarts the wait instead of running two timers.
        playbackDelayJob?.cancel()
        playbackDelayJob = viewModelScope.launch {
            try {
                _uiState.value = currentState().copy(
                    loadingDialog = SearchResultsShoutcastLoadingDialogState(
                        messageResId = R.string.tuning,
                        cancelable = true
                    ),
                    pendingPlaybackStart = null
                )
                delay(PLAYBACK_START_DELAY_MS)
                // The loading dialog stays open after the event is posted, until
                // onPlaybackProgressFinished, a cancel or a stop clears it.
                _uiState.value = currentState().copy(
                    pendingPlaybackStart = SearchResultsShoutcastPlaybackStartEvent(station)
                )
            } finally {
                // A cancelled job's finally block can run after its replacement is already stored,
                // and this check keeps that replacement.
                if (playbackDelayJob == coroutineContext[Job]) {
                    playbackDelayJob = null
                }
            }
        }
    }

    fun onPlaybackStartHandled() {
        _uiState.value = currentState().copy(pendingPlaybackStart = null)
    }

    fun onPlaybackProgressFinished() {
        _uiState.value = currentState().copy(loadingDialog = null)
    }

    /**
     * targetPage defaults to the current page, which is how the initial and refresh actions reload
     * the same page.
     */
    private fun startSearch(action: String, targetPage: Int = currentState().currentPage) {
        if (!initialized || activeJob?.isActive == true) return

        // The value is copied into a local val so that the coroutine captures a non-null value.
        val settings = settings ?: return
        val startedAt = System.currentTimeMillis()
        // currentPage moves to the target before the request is made. After a failed forward, the
        // page number stays advanced while the old stations remain listed.
        _uiState.value = currentState().copy(
            currentPage = targetPage,
            loadingDialog = SearchResultsShoutcastLoadingDialogState(
                messageResId = R.string.loading,
                cancelable = false
            ),
            pendingTechnicalError = null,
            pendingStreamOptions = null,
            pendingPlaybackStart = null
        )

        activeJob = viewModelScope.launch {
            try {
                val stations = repository.searchStations(
                    settings = settings,
                    searchType = searchType,
                    limit = limit,
                    page = targetPage,
                    searchString = searchString
                )
                // durationMs runs from before the loading state was set, so a request that takes
                // 450 ms reports about 450.
                _uiState.value = currentState().copy(
                    stations = stations,
                    loadingDialog = null,
                    pendingSearchAnalytics = SearchResultsShoutcastSearchAnalyticsEvent(
                        page = targetPage,
                        resultCount = stations.size,
                        action = action,
                        durationMs = System.currentTimeMillis() - startedAt,
                        success = true,
                        errorType = "none"
                    )
                )
            } catch (t: CancellationException) {
                _uiState.value = currentState().copy(loadingDialog = null)
                throw t
            } catch (t: Throwable) {
                // A failure keeps the previous stations. It posts both an error event and an
                // analytics event, with resultCount 0 and the exception's simple class name as
                // errorType.
                _uiState.value = currentState().copy(
                    loadingDialog = null,
                    pendingTechnicalError = SearchResultsShoutcastTechnicalErrorEvent(t),
                    pendingSearchAnalytics = SearchResultsShoutcastSearchAnalyticsEvent(
                        page = targetPage,
                        resultCount = 0,
                        action = action,
                        durationMs = System.currentTimeMillis() - startedAt,
                        success = false,
                        errorType = t.javaClass.simpleName ?: "unknown"
                    )
                )
            } finally {
                // Only clear the reference if no newer job has replaced it.
                if (activeJob == coroutineContext[Job]) {
                    activeJob = null
                }
            }
        }
    }
}
