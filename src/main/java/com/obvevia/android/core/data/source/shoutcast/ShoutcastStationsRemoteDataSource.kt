/*
 * Contract for station lookups: three paged searches (now playing, general and genre), random
 * stations, and two steps for reaching a stream, from a station to its playlist and from a PLS URL
 * to the stream URL. Every method declares Exception for Java callers, and every result is
 * nullable.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO

import java.util.ArrayList

interface ShoutcastStationsRemoteDataSource {
    @Throws(Exception::class)
    fun getStationsByNowPlayingSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?,
    ): ArrayList<StationTO>?

    @Throws(Exception::class)
    fun getStationsByGeneralSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?,
    ): ArrayList<StationTO>?

    @Throws(Exception::class)
    fun getStationsByGenreSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?,
    ): ArrayList<StationTO>?

    @Throws(Exception::class)
    fun getRandomStations(
        settings: SettingsTO,
        limit: Int,
        page: Int,
    ): ArrayList<StationTO>?

    @Throws(Exception::class)
    fun getStreamingPlaylist(station: StationTO): String?

    @Throws(Exception::class)
    fun getStreamingUrlFromPlsUrl(plsUrl: String?): String?
}
