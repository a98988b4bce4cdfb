/*
 * Implements the station data source by forwarding each call to one of two backends, a proxy data
 * source or a legacy fetcher function, and picks between them by asking the migrated-call switch
 * again on every call. The switch result is not cached, so flipping it changes routing from the
 * next request on without rebuilding this object. Every dependency, including the switch, is a
 * constructor parameter with a default value, so tests can pass stubs or plain lambdas. Resolving
 * a PLS URL to a stream URL is the one call that never consults the switch.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.SCAPIUtil
import com.obvevia.android.core.util.ShoutcastMigratedCallSwitch
import com.obvevia.android.core.util.ShoutcastTransitionConfig

import java.util.ArrayList

/**
 * Routes station calls either to the ObveVia proxy data sources or to the legacy [SCAPIUtil]
 * fetchers, depending on [migratedCallSwitch].
 */
@Suppress("TooManyFunctions")
internal class ScApiShoutcastStationsRemoteDataSource(
    private val nowPlayingProxyDataSource: RbProxyShoutcastNowPlayingRemoteDataSource =
        RbProxyShoutcastNowPlayingRemoteDataSource(),
    private val randomProxyDataSource: RbProxyShoutcastRandomStationsRemoteDataSource =
        RbProxyShoutcastRandomStationsRemoteDataSource(),
    private val stationSearchProxyDataSource: RbProxyShoutcastLegacyStationSearchRemoteDataSource =
        RbProxyShoutcastLegacyStationSearchRemoteDataSource(),
    private val genreSearchProxyDataSource: RbProxyShoutcastLegacyGenreSearchRemoteDataSource =
        RbProxyShoutcastLegacyGenreSearchRemoteDataSource(),
    private val tuneInStationPlsProxyDataSource: RbProxyShoutcastTuneInStationPlsRemoteDataSource =
        RbProxyShoutcastTuneInStationPlsRemoteDataSource(),
    private val legacyNowPlayingSearchFetcher: (SettingsTO, Int, Int, String?) -> ArrayList<StationTO> =
        SCAPIUtil::getStationsByNowPlayingSearch,
    private val legacyRandomStationsFetcher: (SettingsTO, Int, Int) -> ArrayList<StationTO> =
        SCAPIUtil::getRandomStation,
    private val legacyGeneralSearchFetcher: (SettingsTO, Int, Int, String?) -> ArrayList<StationTO> =
        SCAPIUtil::getStationsByGeneralSearch,
    private val legacyGenreSearchFetcher: (SettingsTO, Int, Int, String?) -> ArrayList<StationTO> =
        SCAPIUtil::getStationsByGenreSearch,
    private val legacyStreamingPlaylistFetcher: (StationTO) -> String =
        SCAPIUtil::getStreamingUrl,
    private val legacyStreamingUrlFromPlsFetcher: (String?) -> String? =
        SCAPIUtil::getStreaminUrlFromPlsUrl,
    private val migratedCallSwitch: ShoutcastMigratedCallSwitch =
        ShoutcastTransitionConfig.migratedCallSwitch(),
) : ShoutcastStationsRemoteDataSource {
    // The chosen backend's result is returned as is, and nothing is caught, so an exception from
    // either the proxy or the legacy fetcher reaches the caller unchanged.
    override fun getStationsByNowPlayingSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?,
    ): ArrayList<StationTO> =
        if (migratedCallSwitch.useObveViaProxyForMigratedCalls()) {
            // Arguments are passed by name because each proxy source calls the search value
            // something different (value here, searchValue in the others).
            nowPlayingProxyDataSource.getStationsByNowPlayingSearch(
                settings = settings,
                limit = limit,
                page = page,
                value = value,
            )
        } else {
            // Legacy fetchers take positional arguments in the order settings, limit, page, value,
            // which matches the function types declared in the constructor.
            legacyNowPlayingSearchFetcher(settings, limit, page, value)
        }

    override fun getStationsByGeneralSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?,
    ): ArrayList<StationTO> =
        if (migratedCallSwitch.useObveViaProxyForMigratedCalls()) {
            // The caller's page value is forwarded unchanged as limitStart, with no page-to-offset
            // arithmetic here, so limit 20 and page 2 reach the proxy as limit 20 and limitStart
            // 2.
            stationSearchProxyDataSource.getStationsByGeneralSearch(
                settings = settings,
                limit = limit,
                limitStart = page,
                searchValue = value,
            )
        } else {
            legacyGeneralSearchFetcher(settings, limit, page, value)
        }

    override fun getStationsByGenreSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?,
    ): ArrayList<StationTO> =
        if (migratedCallSwitch.useObveViaProxyForMigratedCalls()) {
            // Uses the same mapping as the general search, with page going straight into
            // limitStart and value into searchValue.
            genreSearchProxyDataSource.getStationsByGenreSearch(
                settings = settings,
                limit = limit,
                limitStart = page,
                searchValue = value,
            )
        } else {
            legacyGenreSearchFetcher(settings, limit, page, value)
        }

    override fun getRandomStations(
        settings: SettingsTO,
        limit: Int,
        page: Int,
    ): ArrayList<StationTO> =
        if (migratedCallSwitch.useObveViaProxyForMigratedCalls()) {
            // The random-station proxy keeps the page parameter name, so no renaming is needed on
            // this path.
            randomProxyDataSource.getRandomStations(
                settings = settings,
                limit = limit,
                page = page,
            )
        } else {
            legacyRandomStationsFetcher(settings, limit, page)
        }

    // The legacy fetcher is typed to return a non-null String, which fits the nullable return type
    // declared by the interface.
    override fun getStreamingPlaylist(station: StationTO): String? =
        if (migratedCallSwitch.useObveViaProxyForMigratedCalls()) {
            tuneInStationPlsProxyDataSource.getStreamingPlaylist(station)
        } else {
            legacyStreamingPlaylistFetcher(station)
        }

    // This call always goes to the legacy fetcher whatever the switch says, and a null plsUrl is
    // passed straight through to it.
    override fun getStreamingUrlFromPlsUrl(plsUrl: String?): String? =
        legacyStreamingUrlFromPlsFetcher(plsUrl)
}
