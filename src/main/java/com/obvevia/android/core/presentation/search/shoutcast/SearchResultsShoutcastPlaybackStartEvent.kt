/*
 * Wraps the station to start playing, held as a nullable pending field of the UI state.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import com.obvevia.android.core.to.StationTO

data class SearchResultsShoutcastPlaybackStartEvent(
    val station: StationTO
)
