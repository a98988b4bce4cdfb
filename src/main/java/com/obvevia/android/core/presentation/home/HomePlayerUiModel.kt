/*
 * Holds the player controls and status; the defaults show only the play button, status NONE and no
 * song title.
 */
package com.obvevia.android.core.presentation.home

data class HomePlayerUiModel(
    val showPlayButton: Boolean = true,
    val showStopButton: Boolean = false,
    val status: HomePlayerStatus = HomePlayerStatus.NONE,
    val songTitle: String = ""
)
