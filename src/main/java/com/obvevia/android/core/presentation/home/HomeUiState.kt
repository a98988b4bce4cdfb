/*
 * Snapshot of the home screen's state that HomeViewModel replaces through copy; the pending fields
 * carry one-shot events that stay until cleared, and a selectedFavoriteIndex of -1 means nothing
 * is selected.
 */
package com.obvevia.android.core.presentation.home

data class HomeUiState(
    val favoriteNames: List<String> = emptyList(),
    val selectedFavoriteIndex: Int = -1,
    val showNoFavorites: Boolean = true,
    val currentStation: HomeCurrentStationUiModel = HomeCurrentStationUiModel(),
    val detailsExpanded: Boolean = true,
    val player: HomePlayerUiModel = HomePlayerUiModel(),
    val pendingDialog: HomeDialogEvent? = null,
    val pendingNavigation: HomeNavigationEvent? = null,
    val pendingPlaybackCommand: HomePlaybackCommandEvent? = null,
)
