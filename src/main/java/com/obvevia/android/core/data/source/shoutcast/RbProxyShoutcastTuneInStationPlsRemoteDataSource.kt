/*
 * Fetches a station's playlist text through a proxy endpoint keyed by its shoutcastId. Unlike the
 * station-list sources, this one has no parser, so the raw fetched string is returned as is.
 * Headers are derived from the finished URL and pass through requireAppCheckHeader before
 * responseFetcher is called.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.HttpUtil
import com.obvevia.android.core.util.safeLogDebug
import com.obvevia.android.core.util.ShoutcastProxyAppCheckAuth
import com.obvevia.android.core.util.ShoutcastTransitionConfig

class RbProxyShoutcastTuneInStationPlsRemoteDataSource(
    private val appCheckHeadersProvider: (String) -> Map<String, String> = { requestUrl ->
        ShoutcastProxyAppCheckAuth.buildHeadersForProxyRequest(requestUrl)
    },
    private val responseFetcher: (String, Map<String, String>) -> String = { requestUrl, requestHeaders ->
        HttpUtil.getResponseFromUrl(requestUrl, requestHeaders)
    }
) {
    private fun buildTuneInStationPlsProxyUrl(station: StationTO): String {
        // If getEncoded yields null for the id, orEmpty turns it into an empty string. The URL
        // then ends in ?id= with no value.
        return ShoutcastTransitionConfig.getTuneInStationPlsProxyUrl() +
            "?id=" + HttpUtil.getEncoded(station.shoutcastId).orEmpty()
    }

    fun getStreamingPlaylist(station: StationTO): String {
        val requestUrl = buildTuneInStationPlsProxyUrl(station)
        safeLogDebug("tunein proxy: preparing request url=$requestUrl")
        val requestHeaders = appCheckHeadersProvider(requestUrl)
        requireAppCheckHeader(
            "tunein proxy",
            requestUrl,
            requestHeaders
        )
        safeLogDebug("tunein proxy: App Check header ready, dispatching request.")
        return responseFetcher(requestUrl, requestHeaders)
    }
}
