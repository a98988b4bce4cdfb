package com.obvevia.android.core.util

import android.net.Uri
import java.util.Locale

/**
 * Parsing and encoding for the canonical `https://<host>/play` deep-link format.
 *
 * Query string contract (v1):
 *  - `u`  — stream URL, required, max 2048 chars
 *  - `n`  — station name, optional, max 256 chars
 *  - `v`  — schema version, currently `1`
 *
 * [parseIncomingStationUrl] returns a structured [ParseResult] carrying either the parsed values
 * or a [ParseError].
 */
object DeepLinkUtil {
    const val CANONICAL_SCHEME = "https"
    const val CANONICAL_HOST = "share.example"
    const val CANONICAL_PATH_PLAY = "play"

    const val QUERY_PARAM_STATION_URL = "u"
    const val QUERY_PARAM_STATION_NAME = "n"
    const val QUERY_PARAM_VERSION = "v"

    const val QUERY_VERSION_VALUE = "1"

    const val MAX_STATION_URL_LENGTH = 2048
    const val MAX_STATION_NAME_LENGTH = 256

    /** Hard upper bound for any incoming deep-link string. */
    const val MAX_INCOMING_DEEP_LINK_LENGTH = 8192

    const val MAX_SHARE_LINK_LENGTH = 8192

    /**
     * analyticsValue is a separate string, so renaming a constant does not change the reported
     * value.
     */
    enum class ParseError(val analyticsValue: String) {
        URI_MISSING("uri_missing"),
        URI_TOO_LONG("uri_too_long"),
        BAD_ENCODING("bad_encoding"),
        MISSING_STATION_URL("missing_station_url"),
        STATION_URL_TOO_LONG("station_url_too_long"),
    }

    /**
     * Either stationUrl is set and error is null, or the reverse; stationName may be null even on
     * success.
     */
    data class ParseResult(
        val stationUrl: String?,
        val stationName: String?,
        val error: ParseError?,
    )

    @JvmStatic
    fun buildCanonicalShareLink(stationUrl: String): String = buildCanonicalShareLink(stationUrl, null)

    /**
     * Build `https://<host>/play?u=<encoded-url>&v=1&n=<encoded-name>`.
     * The [Uri.Builder] handles percent-encoding, so callers just pass raw strings.
     */
    @JvmStatic
    fun buildCanonicalShareLink(
        stationUrl: String,
        stationName: String?,
    ): String {
        /**
         * The URL is only trimmed here, not length-checked or validated; the name is cut to 256
         * chars rather than rejected.
         */
        val safeUrl = stationUrl.trim()
        val safeName = stationName?.trim()?.take(MAX_STATION_NAME_LENGTH)
        val builder =
            Uri
                .Builder()
                .scheme(CANONICAL_SCHEME)
                .authority(CANONICAL_HOST)
                .appendPath(CANONICAL_PATH_PLAY)
                .appendQueryParameter(QUERY_PARAM_STATION_URL, safeUrl)
                .appendQueryParameter(QUERY_PARAM_VERSION, QUERY_VERSION_VALUE)
        /**
         * Blank names are left out entirely, so parsers see n as absent rather than empty.
         */
        if (!safeName.isNullOrBlank()) {
            builder.appendQueryParameter(QUERY_PARAM_STATION_NAME, safeName)
        }
        return builder.build().toString()
    }

    @JvmStatic
    fun parseIncomingStationUrl(uri: Uri?): ParseResult {
        if (uri == null) return ParseResult(null, null, ParseError.URI_MISSING)
        // Bound the total deep-link length before touching getQueryParameter.
        if (uri.toString().length > MAX_INCOMING_DEEP_LINK_LENGTH) {
            return ParseResult(null, null, ParseError.URI_TOO_LONG)
        }
        // getQueryParameter may throw IllegalArgumentException / UnsupportedOperationException on bad input; both are reported as BAD_ENCODING.
        val rawUrl = try {
            uri.getQueryParameter(QUERY_PARAM_STATION_URL)
        } catch (_: IllegalArgumentException) {
            return ParseResult(null, null, ParseError.BAD_ENCODING)
        } catch (_: UnsupportedOperationException) {
            return ParseResult(null, null, ParseError.BAD_ENCODING)
        }
        // A badly encoded name aborts the whole parse and discards an otherwise valid URL.
        val rawName = try {
            uri.getQueryParameter(QUERY_PARAM_STATION_NAME)
        } catch (_: IllegalArgumentException) {
            return ParseResult(null, null, ParseError.BAD_ENCODING)
        } catch (_: UnsupportedOperationException) {
            return ParseResult(null, null, ParseError.BAD_ENCODING)
        }
        // Trimming happens before the emptiness and length checks, so surrounding whitespace never
        // counts toward the 2048 limit.
        val url = rawUrl?.trim().orEmpty()
        // Overlong names are truncated rather than rejected; for example, a 300-char name keeps
        // its first 256 chars. A blank name becomes null.
        val name = rawName?.trim()?.take(MAX_STATION_NAME_LENGTH)?.takeIf { it.isNotEmpty() }

        if (url.isEmpty()) return ParseResult(null, null, ParseError.MISSING_STATION_URL)
        if (url.length > MAX_STATION_URL_LENGTH) {
            return ParseResult(null, null, ParseError.STATION_URL_TOO_LONG)
        }
        return ParseResult(url, name, null)
    }

    /**
     * Loose shape check for a stream URL string: accepts http(s) URLs and bare host / IP forms
     * without a scheme, and rejects line breaks and other schemes.
     */
    @JvmStatic
    fun seemsLegitStationUrl(urlInput: String?): Boolean {
        val trimmed = urlInput?.trim().orEmpty()
        if (trimmed.isEmpty()) return false
        if (trimmed.contains('\n') || trimmed.contains('\r')) return false
        val lower = trimmed.lowercase(Locale.US)
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            // Accept bare host / IP forms but reject URLs with an unknown protocol prefix.
            if (trimmed.contains("://")) return false
        }
        return true
    }
}
