/*
 * Turns repository data and player callbacks into HomeUiState values published through a single
 * LiveData. Every handler reads the latest state, builds a new one with copy and assigns it, so
 * handlers must run on the main thread because they set value directly. Favorites and the last
 * station are re-read from the repository on each call rather than cached, and the current-station
 * card is rebuilt from the last station after most changes. Dialogs, navigation and playback
 * commands are posted as pending events. The screen acts on each event and then calls the matching
 * handled method, which sets the field to null so the event is not replayed on the next
 * observation.
 */
package com.obvevia.android.core.presentation.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.repository.home.HomeAddFavoriteResult
import com.obvevia.android.core.repository.home.HomeRepository
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.MetaUtil

class HomeViewModel(
    private val repository: HomeRepository,
) : ViewModel() {
    private val _uiState = MutableLiveData(HomeUiState())
    val uiState: LiveData<HomeUiState> = _uiState

    /**
     * The fallback to defaults keeps every copy call working even if the LiveData value were null.
     */
    private val currentState: HomeUiState
        get() = _uiState.value ?: HomeUiState()

    /**
     * Full reload: re-reads favorites and the last station, clears the favorite selection, and
     * derives the buttons and status (PLAYING or NONE) from the player's playing flag, while
     * songTitle, detailsExpanded and the pending events are kept.
     */
    fun refreshHomeState() {
        val state = currentState
        val isPlaying = repository.isPlayerPlaying()

        _uiState.value =
            state.copy(
                favoriteNames = favoriteNames(repository.getFavorites()),
                selectedFavoriteIndex = -1,
                showNoFavorites = repository.getFavorites().size < 1,
                currentStation = buildCurrentStationUi(repository.getLastStation()),
                player =
                    state.player.copy(
                        showPlayButton = !isPlaying,
                        showStopButton = isPlaying,
                        status = if (isPlaying) HomePlayerStatus.PLAYING else HomePlayerStatus.NONE,
                    ),
            )
    }

    fun onCurrentStationDetailsToggled() {
        val state = currentState
        _uiState.value =
            state.copy(
                detailsExpanded = !state.detailsExpanded,
            )
    }

    /**
     * Picks what to play: the last station if it has a streaming URL, otherwise the first
     * favorite, which is also saved as the last station so later reads agree.
     */
    fun onPlayClicked() {
        var station = repository.getLastStation()
        if (!isPlayableStation(station)) {
            val favorites = repository.getFavorites()
            if (favorites.size > 0) {
                station = favorites[0]
                repository.setLastStation(station)
            }
        }

        // Re-checks after the fallback, e.g. a last station with no URL plus zero favorites, or a
        // first favorite with an empty URL, both end here with the search prompt and no command.
        if (!isPlayableStation(station)) {
            _uiState.value =
                currentState.copy(
                    pendingDialog = HomeDialogEvent(HomeDialogType.SEARCH_FOR_STATION_PROMPT),
                )
            return
        }

        val state = currentState
        // Shows the stop button at once with ONE_MOMENT status, and the final status comes later
        // through onPlayerStateChanged; the card is rebuilt from the repository, which now holds
        // the fallback favorite if one was chosen.
        _uiState.value =
            state.copy(
                currentStation = buildCurrentStationUi(repository.getLastStation()),
                player =
                    state.player.copy(
                        showPlayButton = false,
                        showStopButton = true,
                        status = HomePlayerStatus.ONE_MOMENT,
                    ),
                pendingPlaybackCommand =
                    HomePlaybackCommandEvent(
                        type = HomePlaybackCommandType.PLAY,
                        station = station,
                        analyticsSource = "home_play_button",
                    ),
            )
    }

    /**
     * Flips the buttons optimistically and posts a STOP command with no station; a later
     * PLAYER_STOPPED code through onPlayerStateChanged sets STOPPED and clears the title.
     */
    fun onStopClicked() {
        val state = currentState
        _uiState.value =
            state.copy(
                player =
                    state.player.copy(
                        showPlayButton = true,
                        showStopButton = false,
                        status = HomePlayerStatus.ONE_MOMENT,
                    ),
                pendingPlaybackCommand =
                    HomePlaybackCommandEvent(
                        type = HomePlaybackCommandType.STOP,
                        analyticsSource = "home_stop_button",
                    ),
            )
    }

    /**
     * Adds the last station as it is, without checking its URL; the result decides whether the
     * list is reloaded, a dialog is posted, or both.
     */
    fun onAddCurrentStationToFavoritesClicked() {
        val station = repository.getLastStation()

        when (repository.addStationToFavorites(station)) {
            HomeAddFavoriteResult.ADDED -> {
                refreshAfterFavoritesMutation()
            }

            HomeAddFavoriteResult.ALREADY_ADDED -> {
                // The refresh runs first and the dialog is then layered onto the refreshed state,
                // so the final value holds both the reloaded list and the dialog.
                refreshAfterFavoritesMutation()
                _uiState.value =
                    currentState.copy(
                        pendingDialog = HomeDialogEvent(HomeDialogType.STATION_ALREADY_ADDED),
                    )
            }

            // The limit and error results only post a dialog and leave the list and selection
            // untouched.
            HomeAddFavoriteResult.LICENSE_LIMIT -> {
                _uiState.value =
                    currentState.copy(
                        pendingDialog = HomeDialogEvent(HomeDialogType.FAVORITES_LICENSE_LIMIT_REACHED),
                    )
            }

            HomeAddFavoriteResult.GENERIC_LIMIT_OR_ERROR -> {
                _uiState.value =
                    currentState.copy(
                        pendingDialog = HomeDialogEvent(HomeDialogType.FAVORITES_LIMIT_REACHED),
                    )
            }
        }
    }

    fun onNoFavoritesClicked() {
        _uiState.value =
            currentState.copy(
                pendingNavigation = HomeNavigationEvent.SEARCH,
            )
    }

    fun onFavoriteClicked(position: Int) {
        val favorites = repository.getFavorites()
        // Positions outside 0 until size are ignored, e.g. position 3 with three favorites.
        if (position < 0 || position >= favorites.size) {
            return
        }

        val selectedFavorite = favorites[position]
        val state = currentState
        val currentStation = repository.getLastStation()
        val currentUrl = currentStation.streamingUrl
        val selectedUrl = selectedFavorite.streamingUrl
        // URLs match case-insensitively and only when both are non-null, so two null URLs count as
        // different stations.
        val isSameStreamingUrl =
            currentUrl != null &&
                selectedUrl != null &&
                currentUrl.equals(selectedUrl, ignoreCase = true)

        // Clicking the station that is already playing only highlights it, and no new command is
        // posted, so playback is not re-requested.
        if (isSameStreamingUrl && repository.isPlayerPlaying()) {
            _uiState.value =
                state.copy(
                    selectedFavoriteIndex = position,
                )
            return
        }

        // When the URLs match but the player is idle, the stored last station is kept and
        // replayed; otherwise the selected favorite becomes the last station before the card and
        // the command read it back.
        if (!isSameStreamingUrl) {
            repository.setLastStation(selectedFavorite)
        }

        _uiState.value =
            state.copy(
                selectedFavoriteIndex = position,
                currentStation = buildCurrentStationUi(repository.getLastStation()),
                player = state.player.copy(
                    showPlayButton = false,
                    showStopButton = true,
                ),
                pendingPlaybackCommand =
                    HomePlaybackCommandEvent(
                        type = HomePlaybackCommandType.PLAY,
                        station = repository.getLastStation(),
                        analyticsSource = "home_favorites",
                    ),
            )
    }

    /**
     * Null requests are ignored; otherwise the station travels inside the dialog event so the
     * confirmation can hand it back to onDeleteFavoriteConfirmed.
     */
    fun onDeleteFavoriteRequested(station: StationTO?) {
        if (station == null) {
            return
        }
        _uiState.value = currentState.copy(
            pendingDialog = HomeDialogEvent(
                type = HomeDialogType.DELETE_FAVORITE_CONFIRMATION,
                station = station,
            ),
        )
    }

    /**
     * A null station only dismisses the dialog; otherwise removal and reload run before the dialog
     * is cleared, and the clear reads the refreshed state, so the reload is kept.
     */
    fun onDeleteFavoriteConfirmed(station: StationTO?) {
        if (station == null) {
            onDialogHandled()
            return
        }

        repository.removeStationFromFavorites(station)
        refreshAfterFavoritesMutation()
        _uiState.value = currentState.copy(pendingDialog = null)
    }

    /**
     * Called after the screen runs the command, so the same command is not issued again when the
     * state is observed anew.
     */
    fun onPlaybackCommandHandled() {
        _uiState.value =
            currentState.copy(
                pendingPlaybackCommand = null,
            )
    }

    fun onDialogHandled() {
        clearPendingDialog()
    }

    /**
     * Showing and handling both clear the dialog, so the event is consumed as soon as the dialog
     * appears, not when it closes.
     */
    fun onDialogShown() {
        clearPendingDialog()
    }

    fun onNavigationHandled() {
        _uiState.value =
            currentState.copy(
                pendingNavigation = null,
            )
    }

    /**
     * Swaps the prompt for a search navigation in one assignment, so no intermediate state is
     * observed.
     */
    fun onSearchPromptAccepted() {
        _uiState.value =
            currentState.copy(
                pendingDialog = null,
                pendingNavigation = HomeNavigationEvent.SEARCH,
            )
    }

    /**
     * Resyncs only the buttons with the player's playing flag and leaves status and title alone,
     * e.g. a failed start after onPlayClicked brings back the play button while the status stays
     * ONE_MOMENT.
     */
    fun onPlayerError() {
        val isPlaying = repository.isPlayerPlaying()
        val state = currentState
        _uiState.value =
            state.copy(
                player = state.player.copy(
                    showPlayButton = !isPlaying,
                    showStopButton = isPlaying,
                ),
            )
    }

    /**
     * Maps the player code to button and status changes, then rebuilds the card from the last
     * station in every case, including unknown codes.
     */
    fun onPlayerStateChanged(state: Int) {
        val homeState = currentState
        val player = homeState.player

        // Raw playback state codes reported by the player service
        val updatedPlayer =
            when (state) {
                // Only PLAYER_STOPPED clears the title; PLAYER_PREPARING and PLAYER_PAUSED change just
                // the status, and unknown codes keep the player as is.
                RbConstants.PLAYER_STOPPED -> {
                    player.copy(
                        showPlayButton = true,
                        showStopButton = false,
                        status = HomePlayerStatus.STOPPED,
                        songTitle = "",
                    )
                }

                RbConstants.PLAYER_PREPARING -> {
                    player.copy(status = HomePlayerStatus.PREPARING)
                }

                // PLAYING keeps the existing song title; a new title only arrives through
                // onMetadataChanged.
                RbConstants.PLAYER_PLAYING -> {
                    player.copy(
                        showPlayButton = false,
                        showStopButton = true,
                        status = HomePlayerStatus.PLAYING,
                    )
                }

                RbConstants.PLAYER_PAUSED -> {
                    player.copy(status = HomePlayerStatus.PAUSED)
                }

                else -> {
                    player
                }
            }

        _uiState.value =
            homeState.copy(
                currentStation = buildCurrentStationUi(repository.getLastStation()),
                player = updatedPlayer,
            )
    }

    /**
     * Null metadata becomes an empty string, and if MetaUtil.getTitle throws or returns null the
     * title is set to empty, so unreadable metadata clears the old title instead of keeping it.
     */
    fun onMetadataChanged(metadata: String?) {
        val rawTitle = metadata ?: ""
        val title = try {
            MetaUtil.getTitle(rawTitle)
        } catch (_: Exception) {
            ""
        } ?: ""

        val state = currentState
        _uiState.value =
            state.copy(
                player =
                    state.player.copy(
                        songTitle = title,
                    ),
            )
    }

    /**
     * Lighter than refreshHomeState: it reloads the list, selection and card but leaves the player
     * buttons, status and pending events as they are.
     */
    private fun refreshAfterFavoritesMutation() {
        val state = currentState
        _uiState.value =
            state.copy(
                favoriteNames = favoriteNames(repository.getFavorites()),
                selectedFavoriteIndex = -1,
                showNoFavorites = repository.getFavorites().size < 1,
                currentStation = buildCurrentStationUi(repository.getLastStation()),
            )
    }

    private fun clearPendingDialog() {
        _uiState.value =
            currentState.copy(
                pendingDialog = null,
            )
    }

    /**
     * Builds one label per favorite in list order, so index i of the names matches the position i
     * passed to onFavoriteClicked.
     */
    private fun favoriteNames(favorites: FavoritesTO): List<String> {
        val names = mutableListOf<String>()
        for (index in 0 until favorites.size) {
            names.add(displayNameOrUrl(favorites[index]))
        }
        return names
    }

    /**
     * A station with a null or empty URL hides the card entirely; otherwise a null bitrate, genre
     * or encoding shows as an empty string, and the add button appears only for stations that are
     * not favorites.
     */
    private fun buildCurrentStationUi(station: StationTO): HomeCurrentStationUiModel {
        val streamingUrl = station.streamingUrl
        if (streamingUrl.isNullOrEmpty()) {
            return HomeCurrentStationUiModel(visible = false)
        }

        return HomeCurrentStationUiModel(
            visible = true,
            showShoutcastIcon = station.isShoutcast(),
            name = displayNameOrUrl(station),
            bitrate = station.bitrate ?: "",
            genre = station.genre ?: "",
            encoding = station.encoding ?: "",
            showAddToFavorites = !station.isFavorite(),
        )
    }

    /**
     * Trims the name and falls back to the URL when the result is empty, e.g. a name of "  " with
     * a URL set shows the URL, and with both missing the result is an empty string.
     */
    private fun displayNameOrUrl(station: StationTO): String {
        val displayName = station.name?.trim() ?: ""
        return displayName.ifEmpty { station.streamingUrl ?: "" }
    }

    /**
     * Only a non-null, non-empty streaming URL counts as playable; no other station field is
     * checked.
     */
    private fun isPlayableStation(station: StationTO?): Boolean {
        val streamingUrl = station?.streamingUrl
        return !streamingUrl.isNullOrEmpty()
    }
}
