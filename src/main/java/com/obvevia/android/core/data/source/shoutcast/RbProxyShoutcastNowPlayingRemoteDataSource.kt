/*
 * Searches for stations by now-playing text through a proxy endpoint and returns them parsed from
 * XML. getStationsByNowPlayingSearch builds the URL and asks appCheckHeadersProvider for headers
 * derived from that exact URL. It passes them to requireAppCheckHeader, and only after that
 * returns does it hand the URL and headers to responseFetcher, whose text goes to responseParser.
 * All three steps are constructor lambdas, so each can be swapped without touching the URL logic.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.parser.SCGetStationsParser
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.HttpUtil
import com.obvevia.android.core.util.SCAPIUtil
import com.obvevia.android.core.util.safeLogDebug
import com.obvevia.android.core.util.ShoutcastProxyAppCheckAuth
import com.obvevia.android.core.util.ShoutcastTransitionConfig

class RbProxyShoutcastNowPlayingRemoteDataSource(
    private val appCheckHeadersProvider: (String) -> Map<String, String> = { requestUrl ->
        ShoutcastProxyAppCheckAuth.buildHeadersForProxyRequest(requestUrl)
    },
    private val responseFetcher: (String, Map<String, String>) -> String = { requestUrl, requestHeaders ->
        HttpUtil.getResponseFromUrl(requestUrl, requestHeaders)
    },
    private val responseParser: (String) -> ArrayList<StationTO> = { responseText ->
        SCGetStationsParser().parseXml(responseText)
    }
) {
    private fun buildNowPlayingProxyUrl(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?
    ): String {
        // Query pieces go in a fixed order: f=xml, then ct with the encoded search value, then the
        // filter and limit strings. If getEncoded yields null, orEmpty leaves ct with no value.
        return ShoutcastTransitionConfig.getNowPlayingProxyUrl() +
            "?f=xml&ct=" + HttpUtil.getEncoded(value).orEmpty() +
            SCAPIUtil.getFilterParameters(settings) +
            SCAPIUtil.getLimitParameters(limit, page)
    }

    fun getStationsByNowPlayingSearch(
        settings: SettingsTO,
        limit: Int,
        page: Int,
        value: String?
    ): ArrayList<StationTO> {
        val requestUrl = buildNowPlayingProxyUrl(
            settings = settings,
            limit = limit,
            page = page,
            value = value
        )
        safeLogDebug("now-playing proxy: preparing request url=$requestUrl")
        // The provider receives the finished URL, so the headers must be built after the URL and
        // not before.
        val requestHeaders = appCheckHeadersProvider(requestUrl)
        requireAppCheckHeader(
            "now-playing proxy",
            requestUrl,
            requestHeaders
        )
        safeLogDebug("now-playing proxy: App Check header ready, dispatching request.")
        return responseParser(responseFetcher(requestUrl, requestHeaders))
    }
}
