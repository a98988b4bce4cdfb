/*
 * Runs a legacy Shoutcast genre search through a proxy and returns the matching stations.
 * getStationsByGenreSearch builds the proxy URL from the settings filters, the paging values and
 * the search text, then builds headers for that exact URL. It checks them with
 * requireAppCheckHeader, fetches the XML and parses it. Header building, fetching and parsing are
 * constructor functions with defaults, so each step can be replaced.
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

class RbProxyShoutcastLegacyGenreSearchRemoteDataSource(
    private val appCheckHeadersProvider: (String) -> Map<String, String> = {
        ShoutcastProxyAppCheckAuth.buildHeadersForProxyRequest(it)
    },
    private val responseFetcher: (String, Map<String, String>) -> String = { proxyUrl, extraHeaders ->
        HttpUtil.getResponseFromUrl(proxyUrl, extraHeaders)
    },
    private val responseParser: (String) -> ArrayList<StationTO> = { xmlResponse ->
        SCGetStationsParser().parseXml(xmlResponse)
    }
) {
    // Builds the legacy genre search request URL routed through the proxy.
    private fun buildLegacyGenreSearchProxyUrl(
        settings: SettingsTO,
        limit: Int,
        limitStart: Int,
        searchValue: String?
    ): String {
        val proxyBaseUrl = ShoutcastTransitionConfig.getLegacyGenreSearchProxyUrl()
        // The literal '?' presumes the configured base URL has no query of its own. A null
        // encoding result becomes an empty genre value through orEmpty, and the SCAPIUtil filter
        // and then paging parameters follow.
        return proxyBaseUrl +
            "?f=xml&genre=" + HttpUtil.getEncoded(searchValue)
            .orEmpty() + SCAPIUtil.getFilterParameters(settings) + SCAPIUtil.getLimitParameters(
            limit,
            limitStart
        )
    }

    // The result comes straight from responseParser.
    @Throws(Exception::class)
    fun getStationsByGenreSearch(
        settings: SettingsTO,
        limit: Int,
        limitStart: Int,
        searchValue: String?
    ): ArrayList<StationTO> {
        val proxyUrl = buildLegacyGenreSearchProxyUrl(settings, limit, limitStart, searchValue)
        safeLogDebug("genre-search proxy: preparing request url=$proxyUrl")
        // Headers are derived from the finished URL, so they can only be built after the URL is
        // complete.
        val extraHeaders = appCheckHeadersProvider(proxyUrl)
        requireAppCheckHeader("genre-search proxy", proxyUrl, extraHeaders)
        safeLogDebug("genre-search proxy: App Check header ready, dispatching request.")
        val xmlResponse = responseFetcher(proxyUrl, extraHeaders)
        return responseParser(xmlResponse)
    }
}
