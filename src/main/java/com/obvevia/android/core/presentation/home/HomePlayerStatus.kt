/*
 * Enumerates home-screen player states; NONE is the default status in HomePlayerUiModel.
 */
package com.obvevia.android.core.presentation.home

enum class HomePlayerStatus {
    NONE,
    ONE_MOMENT,
    PLAYING,
    PREPARING,
    STOPPED,
    PAUSED
}
