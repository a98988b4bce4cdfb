/*
 * Describes a play or stop request; the station defaults to null and the analytics source to an
 * empty string.
 */
package com.obvevia.android.core.presentation.home

import com.obvevia.android.core.to.StationTO

data class HomePlaybackCommandEvent(
    val type: HomePlaybackCommandType,
    val station: StationTO? = null,
    val analyticsSource: String = ""
)
