/*
 * Turns an XML genre listing into a list of SCGenreTO objects by walking it with one pull parser
 * held by the instance. parseXml checks each statusCode element it meets, builds one SCGenreTO
 * from the attributes of each genre start tag, adds it when that element closes, and stops at the
 * end of genrelist. Because the parser is a shared field that every call resets, calls on one
 * instance must not overlap.
 */
package com.obvevia.android.core.parser

import com.obvevia.android.core.to.SCGenreTO
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class SCGetGenericGenresParser {
    /**
     * Namespace handling is off, so tag names arrive as written and are compared
     * case-insensitively against the constants below.
     */
    private val parser: XmlPullParser = XmlPullParserFactory.newInstance().apply {
        isNamespaceAware = false
    }.newPullParser()

    fun parseXml(xml: String): ArrayList<SCGenreTO> {
        val genres = ArrayList<SCGenreTO>()
        // setInput resets the shared parser, so each call starts fresh on the given string.
        parser.setInput(StringReader(xml))
        try {
            var eventType = parser.eventType
            var done = false
            var item: SCGenreTO? = null
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val name = parser.name
                        when {
                            // nextText reads the element's text and moves to its end tag; any
                            // value other than 200 aborts parsing, and the thrown Exception leaves
                            // wrapped in a RuntimeException.
                            name.equals(STATUS_CODE, ignoreCase = true) -> {
                                val statusCode = parser.nextText()
                                if (!statusCode.equals(STATUS_OK, ignoreCase = true)) {
                                    throw Exception(statusCode)
                                }
                            }
                            name.equals(GENRE, ignoreCase = true) -> {
                                // <genre name="Blues" id="7" />
                                item = SCGenreTO()
                                // An attribute missing from the element leaves that field as
                                // SCGenreTO sets it, so the example above yields name Blues and id
                                // 7.
                                for (i in 0 until parser.attributeCount) {
                                    if (parser.getAttributeName(i).equals(NAME, ignoreCase = true)) {
                                        item.name = parser.getAttributeValue(i)
                                    }
                                    if (parser.getAttributeName(i).equals(ID, ignoreCase = true)) {
                                        item.id = parser.getAttributeValue(i)
                                    }
                                }
                            }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        val name = parser.name
                        when {
                            // A self-closing genre element still yields both START_TAG and END_TAG
                            // events, so it is added here exactly once.
                            name.equals(GENRE, ignoreCase = true) && item != null -> genres.add(item)

                            // Ending at genrelist leaves anything after it unread; without that
                            // tag the loop runs to END_DOCUMENT, and a document with no genre
                            // elements returns an empty list.
                            name.equals(GENRELIST, ignoreCase = true) -> done = true
                        }
                    }
                }
                if (!done) eventType = parser.next()
            }
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }
        return genres
    }

    companion object {
        private const val STATUS_CODE = "statusCode"
        private const val GENRE = "genre"
        private const val GENRELIST = "genrelist"
        private const val ID = "id"
        private const val NAME = "name"
        private const val STATUS_OK = "200"
    }
}
