/*
 * Fetches the primary genre list through a proxy. It takes the proxy URL from
 * ShoutcastTransitionConfig, builds request headers for that URL, checks them with
 * requireAppCheckHeader, then downloads the XML and parses it into SCGenreTO objects. The header
 * builder and the fetcher are constructor parameters with defaults, so either can be replaced.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.parser.SCGetGenericGenresParser
import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.util.HttpUtil
import com.obvevia.android.core.util.safeLogDebug
import com.obvevia.android.core.util.ShoutcastProxyAppCheckAuth
import com.obvevia.android.core.util.ShoutcastTransitionConfig
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class RbProxyShoutcastGenresRemoteDataSource(
    private val appCheckHeadersProvider: (String) -> Map<String, String> = {
        ShoutcastProxyAppCheckAuth.buildHeadersForProxyRequest(it)
    },
    private val responseFetcher: (String, Map<String, String>) -> String = { proxyUrl, extraHeaders ->
        HttpUtil.getResponseFromUrl(proxyUrl, extraHeaders)
    }
) : ShoutcastGenresRemoteDataSource {
    @Throws(IOException::class, XmlPullParserException::class)
    override fun getPrimaryGenres(): ArrayList<SCGenreTO> {
        val proxyUrl = ShoutcastTransitionConfig.getGenrePrimaryProxyUrl()
        safeLogDebug("genres proxy: preparing request url=$proxyUrl")
        val extraHeaders = appCheckHeadersProvider(proxyUrl)
        // responseFetcher runs only if this check returns normally, so no request is sent before
        // it passes.
        requireAppCheckHeader("genres proxy", proxyUrl, extraHeaders)
        safeLogDebug("genres proxy: App Check header ready, dispatching request.")
        val xmlResponse = responseFetcher(proxyUrl, extraHeaders)
        // Nothing here catches exceptions, so fetch or parse failures reach the caller.
        return SCGetGenericGenresParser().parseXml(xmlResponse)
    }
}
