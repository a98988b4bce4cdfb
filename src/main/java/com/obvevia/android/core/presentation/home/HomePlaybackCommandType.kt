/*
 * Tells play requests from stop requests in a HomePlaybackCommandEvent.
 */
package com.obvevia.android.core.presentation.home

enum class HomePlaybackCommandType {
    PLAY,
    STOP
}
