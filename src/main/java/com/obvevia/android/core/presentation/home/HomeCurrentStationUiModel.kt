/*
 * Holds the display state for the home screen's current station; the defaults describe a hidden,
 * empty entry with no icon and no favorites action.
 */
package com.obvevia.android.core.presentation.home

data class HomeCurrentStationUiModel(
    val visible: Boolean = false,
    val showShoutcastIcon: Boolean = false,
    val name: String = "",
    val bitrate: String = "",
    val genre: String = "",
    val encoding: String = "",
    val showAddToFavorites: Boolean = false
)
