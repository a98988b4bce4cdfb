/*
 * Turns an XML station listing into a list of StationTO objects, following the same event walk as
 * the genre parser above. One pull parser held by the instance is reset for each parseXml call, so
 * calls on one instance must not overlap. A statusCode element other than 200 aborts the walk;
 * each station element is filled from its attributes on its start tag and added on its end tag;
 * the stationlist end tag stops reading. Any failure inside the walk leaves as a RuntimeException
 * wrapping the cause.
 */
package com.obvevia.android.core.parser

import com.obvevia.android.core.to.StationTO
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class SCGetStationsParser {
    /**
     * Namespace handling is off, so tag names arrive as written and are matched
     * case-insensitively.
     */
    private val parser: XmlPullParser = XmlPullParserFactory.newInstance().apply {
        isNamespaceAware = false
    }.newPullParser()

    fun parseXml(xml: String): ArrayList<StationTO> {
        val stations = ArrayList<StationTO>()
        parser.setInput(StringReader(xml))
        try {
            var eventType = parser.eventType
            var done = false
            var item: StationTO? = null
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val name = parser.name
                        when {
                            name.equals(STATUS_CODE, ignoreCase = true) -> {
                                // nextText reads the status text and skips to its end tag, so the
                                // loop resumes after the statusCode element.
                                val statusCode = parser.nextText()
                                if (!statusCode.equals(STATUS_OK, ignoreCase = true)) {
                                    throw Exception(statusCode)
                                }
                            }

                            name.equals(STATION, ignoreCase = true) -> {
                                // <station name="Example FM" mt="audio/mpeg" id="1" br="96" lc="11"/>
                                item = StationTO()
                                // Each attribute is tested against every short name; values are
                                // stored as raw strings, so br="96" sets bitrate to "96" and
                                // lc="11" sets listeners to "11" with no number conversion.
                                for (i in 0 until parser.attributeCount) {
                                    if (parser.getAttributeName(i)
                                            .equals(NAME, ignoreCase = true)
                                    ) item.name = parser.getAttributeValue(i)

                                    // The id attribute goes to shoutcastId; unlisted attributes
                                    // are ignored, and missing ones leave the field as StationTO
                                    // sets it.
                                    if (parser.getAttributeName(i)
                                            .equals(ID, ignoreCase = true)
                                    ) item.shoutcastId = parser.getAttributeValue(i)

                                    if (parser.getAttributeName(i)
                                            .equals(ENCODING, ignoreCase = true)
                                    ) item.encoding = parser.getAttributeValue(i)

                                    if (parser.getAttributeName(i)
                                            .equals(BITRATE, ignoreCase = true)
                                    ) item.bitrate = parser.getAttributeValue(i)

                                    if (parser.getAttributeName(i)
                                            .equals(LISTENERS, ignoreCase = true)
                                    ) item.listeners = parser.getAttributeValue(i)

                                    // The genre attribute is kept as the station's own string,
                                    // separate from any SCGenreTO objects.
                                    if (parser.getAttributeName(i)
                                            .equals(GENRE, ignoreCase = true)
                                    ) item.genre = parser.getAttributeValue(i)

                                    if (parser.getAttributeName(i)
                                            .equals(CONTENT, ignoreCase = true)
                                    ) item.content = parser.getAttributeValue(i)
                                }
                            }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        val name = parser.name
                        when {
                            // item still holds the last station started, and a self-closing
                            // station element gives both events, so each element is added once.
                            name.equals(STATION, ignoreCase = true) && item != null -> stations.add(item)

                            // Stopping here skips anything after stationlist; a document without
                            // it runs to END_DOCUMENT, and one with no station elements returns an
                            // empty list.
                            name.equals(STATIONLIST, ignoreCase = true) -> done = true
                        }
                    }
                }
                // Once done, the parser stays on the stationlist end tag and the loop exits on its
                // condition.
                if (!done) eventType = parser.next()
            }
        } catch (ex: Exception) {
            // Malformed XML and a non-200 status both arrive here and leave with the original
            // exception as cause.
            throw RuntimeException(ex)
        }
        return stations
    }

    companion object {
        private const val STATUS_CODE = "statusCode"
        private const val STATION = "station"
        private const val STATIONLIST = "stationlist"
        private const val ID = "id"
        private const val NAME = "name"
        private const val ENCODING = "mt"
        private const val BITRATE = "br"
        private const val LISTENERS = "lc"
        private const val GENRE = "genre"
        private const val CONTENT = "ct"
        private const val STATUS_OK = "200"
    }
}
