/*
 * Fetches a page of random stations through a proxy endpoint and parses the XML reply into
 * StationTO objects. getRandomStations builds the URL from settings, limit and page, and derives
 * headers from that URL. It checks them with requireAppCheckHeader and, once that returns, fetches
 * and parses. Header building, fetching and parsing are constructor lambdas, so each can be
 * replaced on its own.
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

class RbProxyShoutcastRandomStationsRemoteDataSource(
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
    private fun buildRandomStationsProxyUrl(settings: SettingsTO, limit: Int, page: Int): String {
        // The order is the same as in the now-playing search, but there is no ct parameter: only
        // f=xml, then the filter and limit strings.
        return ShoutcastTransitionConfig.getRandomStationsProxyUrl() +
            "?f=xml" +
            SCAPIUtil.getFilterParameters(settings) +
            SCAPIUtil.getLimitParameters(limit, page)
    }

    fun getRandomStations(
        settings: SettingsTO,
        limit: Int,
        page: Int
    ): ArrayList<StationTO> {
        val requestUrl = buildRandomStationsProxyUrl(settings, limit, page)
        safeLogDebug("random proxy: preparing request url=$requestUrl")
        val requestHeaders = appCheckHeadersProvider(requestUrl)
        requireAppCheckHeader(
            "random proxy",
            requestUrl,
            requestHeaders
        )
        safeLogDebug("random proxy: App Check header ready, dispatching request.")
        // The fetched text goes straight to the parser. The parser's ArrayList is returned
        // unchanged.
        return responseParser(responseFetcher(requestUrl, requestHeaders))
    }
}
