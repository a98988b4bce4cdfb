/*
 * Guards proxied requests so that none is sent without a non-blank App Check header.
 * executeProxiedRequest builds the headers for the URL, checks them with requireAppCheckHeader,
 * and then fetches and parses the response. A missing token therefore throws IllegalStateException
 * before any network call is made.
 */
package com.obvevia.android.core.data.source.shoutcast

import com.obvevia.android.core.util.safeLogDebug
import com.obvevia.android.core.util.safeLogError

private const val APP_CHECK_HEADER_NAME = "X-Firebase-AppCheck"

internal fun requireAppCheckHeader(
    logPrefix: String,
    url: String,
    headers: Map<String, String>,
) {
    // The header name is matched ignoring case and its value is trimmed, so a header that is
    // absent and one holding only whitespace both count as missing.
    val appCheckToken = headers.entries
        .firstOrNull { (name, _) -> name.equals(APP_CHECK_HEADER_NAME, ignoreCase = true) }
        ?.value
        ?.trim()
        .orEmpty()
    if (appCheckToken.isEmpty()) {
        safeLogError("$logPrefix: missing App Check token before dispatch for url=$url")
        throw IllegalStateException("App Check token is missing for migrated proxy request: $url")
    }
}

internal fun <T> executeProxiedRequest(
    logPrefix: String,
    requestUrl: String,
    appCheckHeadersProvider: (String) -> Map<String, String>,
    responseFetcher: (String, Map<String, String>) -> String,
    responseParser: (String) -> T,
): T {
    safeLogDebug("$logPrefix: preparing request url=$requestUrl")
    // Headers are built per request URL, so the provider can produce a token specific to that URL.
    val appCheckHeaders = appCheckHeadersProvider(requestUrl)
    requireAppCheckHeader(logPrefix = logPrefix, url = requestUrl, headers = appCheckHeaders)
    safeLogDebug("$logPrefix: App Check header ready, dispatching request.")
    val response = responseFetcher(requestUrl, appCheckHeaders)
    return responseParser(response)
}
