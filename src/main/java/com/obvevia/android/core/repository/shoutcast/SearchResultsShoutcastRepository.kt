/*
 * Declares suspending calls that search SHOUTcast stations page by page and fetch the stream
 * playlist entries for one station.
 */
package com.obvevia.android.core.repository.shoutcast

import com.obvevia.android.core.to.PlsTO
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO

interface SearchResultsShoutcastRepository {
    suspend fun searchStations(
        settings: SettingsTO,
        searchType: Int,
        limit: Int,
        page: Int,
        searchString: String?
    ): List<StationTO>

    suspend fun loadStreamOptions(station: StationTO): List<PlsTO>
}
