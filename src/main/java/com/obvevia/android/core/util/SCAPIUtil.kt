package com.obvevia.android.core.util

import com.obvevia.android.core.parser.SCGetGenericGenresParser
import com.obvevia.android.core.parser.SCGetStationsParser
import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO

/**
 * Direct client of the Shoutcast Radio Directory API (XML answers) and of its tune-in host. The
 * base URLs can be pointed elsewhere with the system properties obvevia.shoutcastApiBaseUrl and
 * obvevia.shoutcastTuneInBaseUrl, read on every request.
 */
object SCAPIUtil {
    private const val API_BASE_URL_PROPERTY = "obvevia.shoutcastApiBaseUrl"
    private const val API_BASE_URL = "http://api.shoutcast.com"
    private const val TUNE_IN_BASE_URL_PROPERTY = "obvevia.shoutcastTuneInBaseUrl"
    private const val TUNE_IN_BASE_URL = "http://yp.shoutcast.com"
    private const val DEV_KEY = "YOUR_DEV_KEY"

    private const val GENRE_PRIMARY = "/genre/primary"
    private const val NOW_PLAYING = "/station/nowplaying"
    private const val STATION_SEARCH = "/legacy/stationsearch"
    private const val GENRE_SEARCH = "/legacy/genresearch"
    private const val RANDOM_STATIONS = "/station/randomstations"
    private const val TUNE_IN_STATION_PLS = "/sbin/tunein-station.pls"

    private const val MEDIA_TYPE_MPEG = "audio/mpeg"
    private const val MEDIA_TYPE_AACP = "audio/aacp"

    @JvmStatic
    @Throws(Exception::class)
    fun getPrimaryGenres(): ArrayList<SCGenreTO> {
        val response = HttpUtil.getResponseFromUrl(apiUrl(GENRE_PRIMARY))
        return SCGetGenericGenresParser().parseXml(response)
    }

    /** Stations whose current track (ct) matches searchValue. */
    @JvmStatic
    @Throws(Exception::class)
    fun getStationsByNowPlayingSearch(
        settings: SettingsTO,
        limit: Int,
        limitStart: Int,
        searchValue: String?
    ): ArrayList<StationTO> =
        getStations(apiUrl(NOW_PLAYING) + "&ct=" + encoded(searchValue), settings, limit, limitStart)

    /** Keyword search over station names and genres. */
    @JvmStatic
    @Throws(Exception::class)
    fun getStationsByGeneralSearch(
        settings: SettingsTO,
        limit: Int,
        limitStart: Int,
        searchValue: String?
    ): ArrayList<StationTO> =
        getStations(apiUrl(STATION_SEARCH) + "&search=" + encoded(searchValue), settings, limit, limitStart)

    /** Stations of the genre named searchValue. */
    @JvmStatic
    @Throws(Exception::class)
    fun getStationsByGenreSearch(
        settings: SettingsTO,
        limit: Int,
        limitStart: Int,
        searchValue: String?
    ): ArrayList<StationTO> =
        getStations(apiUrl(GENRE_SEARCH) + "&genre=" + encoded(searchValue), settings, limit, limitStart)

    /** Up to limit random stations; the directory has no paging for them, so page is not sent. */
    @JvmStatic
    @Throws(Exception::class)
    fun getRandomStation(settings: SettingsTO, limit: Int, page: Int): ArrayList<StationTO> {
        val url = apiUrl(RANDOM_STATIONS) + getFilterParameters(settings) + "&limit=" + limit
        return SCGetStationsParser().parseXml(HttpUtil.getResponseFromUrl(url))
    }

    /** The tune-in playlist (.pls text) of a directory station. */
    @JvmStatic
    @Throws(Exception::class)
    fun getStreamingUrl(station: StationTO): String {
        val url = baseUrl(TUNE_IN_BASE_URL_PROPERTY, TUNE_IN_BASE_URL) + TUNE_IN_STATION_PLS +
            "?id=" + encoded(station.shoutcastId)
        return HttpUtil.getResponseFromUrl(url)
    }

    /** The playlist text behind a .pls URL. */
    @JvmStatic
    @Throws(Exception::class)
    fun getStreaminUrlFromPlsUrl(url: String?): String? {
        return HttpUtil.getResponseFromUrl(url)
    }

    /**
     * Query suffix for the user's search limits: the media type when limited by encoding, the
     * highest bitrate when limited by bitrate. Empty when neither applies.
     */
    @JvmStatic
    fun getFilterParameters(settings: SettingsTO): String {
        val parameters = StringBuilder()
        if (settings.isLimitedByEncoding) {
            val mediaType = if (settings.encoding.startsWith(SettingsTO.ENCOIND_AAC_AACPLUS)) {
                MEDIA_TYPE_AACP
            } else {
                MEDIA_TYPE_MPEG
            }
            parameters.append("&mt=").append(mediaType)
        }
        if (settings.isLimitedByBitrate && settings.maxBitrate.isNotBlank()) {
            parameters.append("&br=").append(settings.maxBitrate.trim())
        }
        return parameters.toString()
    }

    /** Query suffix for one page: the directory reads limit=offset,count. */
    @JvmStatic
    fun getLimitParameters(limit: Int, limitStart: Int): String {
        return "&limit=$limitStart,$limit"
    }

    private fun getStations(
        searchUrl: String,
        settings: SettingsTO,
        limit: Int,
        limitStart: Int
    ): ArrayList<StationTO> {
        val url = searchUrl + getFilterParameters(settings) + getLimitParameters(limit, limitStart)
        return SCGetStationsParser().parseXml(HttpUtil.getResponseFromUrl(url))
    }

    private fun apiUrl(path: String): String {
        return baseUrl(API_BASE_URL_PROPERTY, API_BASE_URL) + path + "?k=" + DEV_KEY + "&f=xml"
    }

    private fun baseUrl(property: String, defaultUrl: String): String {
        return System.getProperty(property, defaultUrl).trimEnd('/')
    }

    private fun encoded(value: String?): String = HttpUtil.getEncoded(value).orEmpty()
}
