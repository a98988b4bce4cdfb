/*
 * Compares StationTO objects by streaming URL and expands a station into playlist entries. When
 * the URL names a .pls file, it fetches and parses that playlist through SCAPIUtil and StringUtil.
 */
package com.obvevia.android.core.util

import com.obvevia.android.core.to.PlsTO
import com.obvevia.android.core.to.StationTO

object StationUtil {

    @JvmStatic
    fun areEqualStations(s1: StationTO, s2: StationTO): Boolean {
        return s1.streamingUrl?.equals(s2.streamingUrl, ignoreCase = true)
            ?: (s2.streamingUrl == null)
    }

    @JvmStatic
    fun isEmptyStation(s1: StationTO): Boolean {
        val streamingUrl = s1.streamingUrl ?: return true

        return streamingUrl.isEmpty()
    }

    @JvmStatic
    fun getPlsStations(station: StationTO): ArrayList<PlsTO> {
        val arrList = ArrayList<PlsTO>()

        val pls = PlsTO()
        pls.title = station.name
        pls.url = station.streamingUrl
        try {
            val streamingUrl = station.streamingUrl
            val index = streamingUrl?.indexOf(".pls") ?: -1

            // If any exception occurs, the result falls back to a single entry built from the
            // station's name and URL. A parse that finds nothing returns an empty list.
            if (streamingUrl != null && index > 0) {
                val url = SCAPIUtil.getStreaminUrlFromPlsUrl(streamingUrl)
                val arr = StringUtil.getPlsElements(url)
                val len = arr.size
                for (i in 0 until len) {
                    arrList.add(arr[i])
                }
            } else {
                pls.url = streamingUrl
                arrList.add(pls)
            }
        } catch (ex: Exception) {
            arrList.clear()
            arrList.add(pls)
        }
        return arrList
    }
}
