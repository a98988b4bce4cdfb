/*
 * Pairs a station with the list of PlsTO stream options to choose from for it.
 */
package com.obvevia.android.core.presentation.search.shoutcast

import com.obvevia.android.core.to.PlsTO
import com.obvevia.android.core.to.StationTO

data class SearchResultsShoutcastStreamOptionsEvent(
    val station: StationTO,
    val options: List<PlsTO>
)
