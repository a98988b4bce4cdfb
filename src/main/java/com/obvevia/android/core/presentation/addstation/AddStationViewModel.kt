/*
 * Drives the add-station screen: it validates a name and URL, looks up stream options through the
 * repository in a coroutine, and runs a separate timed wait before asking the screen to start
 * playback. All output reaches the screen as one immutable AddStationUiState in LiveData. One-shot
 * events sit in pending fields until the screen calls the matching handled method to clear them.
 * Two job references track the running coroutines, so new lookups are ignored and older delays
 * replaced, and each coroutine clears only its own reference when it ends.
 */
package com.obvevia.android.core.presentation.addstation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvevia.android.core.R
import com.obvevia.android.core.repository.utility.AddStationRepository
import com.obvevia.android.core.to.StationTO

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddStationViewModel(private val repository: AddStationRepository) : ViewModel() {
    private val _uiState = MutableLiveData(AddStationUiState())
    val uiState: LiveData<AddStationUiState> = _uiState
    private var lookupJob: Job? = null
    private var playbackDelayJob: Job? = null
    /**
     * Falls back to a default state if the LiveData holds null, so copy never runs on null. Each
     * update reads this and writes back a copy, so fields not named in a copy keep their values.
     */
    private val currentState: AddStationUiState
        get() = _uiState.value ?: AddStationUiState()

    fun onAddStationRequested(nameInput: String?, urlInput: String?) {
        // Drops the request while a lookup or playback delay is still running, so repeated
        // requests cannot start a second lookup.
        if (lookupJob?.isActive == true || playbackDelayJob?.isActive == true) return
        val normalizedName = nameInput.orEmpty().trim()
        val normalizedUrl = urlInput.orEmpty().trim()
        val isNameMissing = normalizedName.isEmpty()
        val isUrlMissing = normalizedUrl.isEmpty()
        // Missing input never reaches the repository. Both field errors can be set at once, and
        // analytics record zero duration and zero options. For example, a blank name with URL " x
        // " trims to "" and "x", giving empty_station_name.
        if (isNameMissing || isUrlMissing) {
            val failureReason = when {
                isNameMissing && isUrlMissing -> "empty_station_name_and_url"
                isNameMissing -> "empty_station_name"
                else -> "empty_url"
            }
            _uiState.value = currentState.copy(
                pendingInputErrors = AddStationInputErrorsEvent(
                    stationNameMessageResId = if (isNameMissing) R.string.enter_station_name_required else null,
                    stationUrlMessageResId = if (isUrlMissing) R.string.enter_valid_url else null
                ),
                pendingLookupAnalytics = AddStationLookupAnalyticsEvent(
                    success = false,
                    result = failureReason,
                    durationMs = 0L,
                    optionsCount = 0
                )
            )
            return
        }

        // Clears every earlier pending event so the screen cannot replay a stale error or tuning
        // event. The dialog is not cancelable, so onScreenStopped leaves this lookup running.
        _uiState.value = currentState.copy(
            loadingDialog = AddStationLoadingDialogState(R.string.loading, cancelable = false),
            pendingInputErrors = null,
            pendingUserMessage = null,
            pendingTechnicalError = null,
            pendingLookupAnalytics = null,
            pendingStartTuning = null,
            pendingPlaybackStart = null
        )

        lookupJob = viewModelScope.launch {
            // Wall-clock start used by elapsedSince for every analytics duration reported by this
            // lookup.
            val startedAtMs = System.currentTimeMillis()
            try {
                val stationTO = StationTO().apply {
                    name = normalizedName
                    this.streamingUrl = normalizedUrl
                }

                val streamOptions = repository.loadStreamOptions(stationTO)
                if (streamOptions.isEmpty()) {
                    _uiState.value = currentState.copy(
                        loadingDialog = null,
                        pendingLookupAnalytics = AddStationLookupAnalyticsEvent(
                            success = false,
                            result = "no_stream_options",
                            durationMs = elapsedSince(startedAtMs),
                            optionsCount = 0
                        )
                    )
                    return@launch
                }

                // Keeps the typed name but replaces the typed URL with the first option's URL. The
                // list is known to be non-empty here.
                stationTO.streamingUrl = streamOptions[0].url
                _uiState.value = currentState.copy(
                    loadingDialog = null,
                    pendingStartTuning = AddStationStartTuningEvent(stationTO),
                    pendingLookupAnalytics = AddStationLookupAnalyticsEvent(
                        success = true,
                        result = "success",
                        durationMs = elapsedSince(startedAtMs),
                        optionsCount = streamOptions.size
                    )
                )
            } catch (cancellation: CancellationException) {
                // Records a cancelled lookup, for example one cancelled from
                // onProgressDialogCancelled, then rethrows so the coroutine still ends as
                // cancelled.
                _uiState.value = currentState.copy(
                    loadingDialog = null,
                    pendingLookupAnalytics = AddStationLookupAnalyticsEvent(
                        success = false,
                        result = "cancelled",
                        durationMs = elapsedSince(startedAtMs),
                        optionsCount = 0
                    )
                )
                throw cancellation
            } catch (error: Throwable) {
                // Any other failure becomes a technical error event for the screen instead of
                // escaping the coroutine.
                _uiState.value = currentState.copy(
                    loadingDialog = null,
                    pendingTechnicalError = AddStationTechnicalErrorEvent(error),
                    pendingLookupAnalytics = AddStationLookupAnalyticsEvent(
                        success = false,
                        result = "technical_error",
                        durationMs = elapsedSince(startedAtMs),
                        optionsCount = 0
                    )
                )
            } finally {
                // Only clear the reference if it still points at this coroutine.
                if (lookupJob === currentCoroutineContext()[Job]) {
                    // A cancelled job is no longer active, so a newer lookup may already own this
                    // field by the time the old one reaches finally.
                    lookupJob = null
                }
            }
        }
    }

    /**
     * The screen calls this after consuming the tuning event, so the event is not delivered again
     * when LiveData re-emits its latest value.
     */
    fun onStartTuningHandled() {
        _uiState.value = currentState.copy(pendingStartTuning = null)
    }

    fun onPlaybackStartDelayRequested(station: StationTO) {
        // Replaces any earlier wait, so only the latest station gets a playback-start event.
        playbackDelayJob?.cancel()
        playbackDelayJob = viewModelScope.launch {
            try {
                // Unlike the lookup dialog, this one is cancelable, so onScreenStopped will remove
                // it.
                _uiState.value = currentState.copy(
                    pendingPlaybackStart = null,
                    loadingDialog = AddStationLoadingDialogState(R.string.tuning, cancelable = true)
                )
                // Waits 3,000 ms. If the job is cancelled during the wait, the event below is
                // never set.
                delay(playbackStartDelayMs)
                _uiState.value = currentState.copy(
                    pendingPlaybackStart = AddStationPlaybackStartEvent(station)
                )
            } finally {
                if (playbackDelayJob === currentCoroutineContext()[Job]) {
                    playbackDelayJob = null
                }
            }
        }
    }

    /**
     * Cancels both jobs. A cancelled lookup still records its cancelled analytics through its own
     * catch block.
     */
    fun onProgressDialogCancelled() {
        lookupJob?.cancel()
        playbackDelayJob?.cancel()
        _uiState.value = currentState.copy(loadingDialog = null, pendingPlaybackStart = null)
    }

    /**
     * Builds the new state in a local variable and publishes it only if something changed. The
     * playback delay is always cancelled, while the lookup is cancelled only when the shown dialog
     * is cancelable.
     */
    fun onScreenStopped() {
        var nextState = currentState
        var changed = false

        if (nextState.loadingDialog?.cancelable == true) {
            lookupJob?.cancel()
            nextState = nextState.copy(loadingDialog = null)
            changed = true
        }

        playbackDelayJob?.cancel()
        if (nextState.pendingPlaybackStart != null) {
            nextState = nextState.copy(pendingPlaybackStart = null)
            changed = true
        }

        if (changed) {
            _uiState.value = nextState
        }
    }

    fun onPlaybackStartHandled() {
        _uiState.value = currentState.copy(pendingPlaybackStart = null)
    }

    /**
     * Clears only the dialog and leaves any pending event or running job as it is.
     */
    fun onPlaybackProgressFinished() {
        _uiState.value = currentState.copy(loadingDialog = null)
    }

    fun onLookupAnalyticsHandled() {
        _uiState.value = currentState.copy(pendingLookupAnalytics = null)
    }

    fun onInputErrorsHandled() {
        _uiState.value = currentState.copy(pendingInputErrors = null)
    }

    fun onUserMessageHandled() {
        _uiState.value = currentState.copy(pendingUserMessage = null)
    }

    fun onTechnicalErrorHandled() {
        _uiState.value = currentState.copy(pendingTechnicalError = null)
    }

    /**
     * Coerces the result to zero so a backward clock change never reports a negative duration.
     */
    private fun elapsedSince(startedAtMs: Long): Long {
        return (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L)
    }

    companion object {
        /**
         * Length of the wait in onPlaybackStartDelayRequested between showing the tuning dialog
         * and emitting the playback-start event.
         */
        private const val playbackStartDelayMs = 3_000L
    }

}
