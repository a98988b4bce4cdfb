/*
 * Describes the Shoutcast search results screen at one moment: the current page, the stations
 * listed and an optional loading dialog. Defaults give page 0 with no stations and no dialog.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import com.obvevia.android.core.to.StationTO

data class SearchResultsShoutcastUiState(
    val currentPage: Int = 0,
    val stations: List<StationTO> = emptyList(),
    val loadingDialog: SearchResultsShoutcastLoadingDialogState? = null,
    val pendingTechnicalError: SearchResultsShoutcastTechnicalErrorEvent? = null,
    val pendingSearchAnalytics: SearchResultsShoutcastSearchAnalyticsEvent? = null,
    val pendingStreamOptions: SearchResultsShoutcastStreamOptionsEvent? = null,
    val pendingPlaybackStart: SearchResultsShoutcastPlaybackStartEvent? = null
)
