/*
 * Parses a single-partner XML response into a PartnerSingleResultTO carrying the response code and
 * one PartnerTO with name, logo URL and a StationTO filled from many station fields. Station child
 * tags fill a StationTO created at the station start tag, and that station is attached to the
 * partner only at the station end tag; the partner itself is stored in the result at the partner
 * end tag. The constructor builds one pull parser that each parseXml call resets with a new
 * StringReader, and parsing ends at the closing rb_response tag or the end of the document.
 */
package com.obvevia.android.core.parser;

import com.obvevia.android.core.to.PartnerSingleResultTO;
import com.obvevia.android.core.to.PartnerTO;
import com.obvevia.android.core.to.StationTO;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SinglePartnerParser {

    private static final String PARTNER = "partner";
    private static final String PARTNER_NAME = "partner_name";
    private static final String PARTNER_LOGO_URL = "logo_url";
    private static final String STATION = "station";
    private static final String STATION_WEBCAM = "webcam_url";
    private static final String STATION_EMAIL = "email";
    private static final String STATION_FACEBOOK = "facebook_url";
    private static final String STATION_TWITTER = "twitter_url";
    private static final String STATION_PHONE = "phone";
    private static final String STATION_STREAMING_URL = "streaming_url";
    private static final String STATION_WEB_URL = "web_url";
    private static final String STATION_NAME = "name";
    private static final String STATION_MEMO = "memo";
    private static final String STATION_GENRE = "genre";
    private static final String STATION_COUNTRY = "country";
    private static final String STATION_CITY = "city";
    private static final String STATION_SKYPE = "skype";
    private static final String RESPONSE_CODE = "response_code";
    private static final String RB_RESPONSE = "rb_response";

    XmlPullParser parser;

    public SinglePartnerParser() throws XmlPullParserException,
            IOException {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            parser = factory.newPullParser();
    }

    /**
     * Tag names match case-insensitively and field text is stored untrimmed; setInput failures
     * propagate as XmlPullParserException, while errors in the loop, including a field tag met
     * before the partner or station it belongs to, become a RuntimeException.
     */
    public PartnerSingleResultTO parseXml(String xml) throws XmlPullParserException {
        PartnerSingleResultTO results = null;
        // partner and station hold the objects being filled; each stays set after its end tag
        // until the next matching start tag replaces it.
        PartnerTO partner = null;
        StationTO station = null;
        parser.setInput(new StringReader(xml));
            int eventType;
            try {
                eventType = parser.getEventType();

                boolean done = false;

                while (eventType != XmlPullParser.END_DOCUMENT && !done) {

                    String name = null;
                    switch (eventType) {

                        case XmlPullParser.START_DOCUMENT:
                        results = new PartnerSingleResultTO();
                        break;

                        case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(RESPONSE_CODE)) {
                            // Integer.parseInt gets the untrimmed text, so whitespace around the
                            // code makes the parse fail.
                            results.setResponseCode(Integer.parseInt(parser
                                .nextText()));
                        } else if (name.equalsIgnoreCase(PARTNER)) {
                            partner = new PartnerTO();
                        } else if (name.equalsIgnoreCase(PARTNER_NAME)) {
                            partner.setName(parser.nextText());
                        } else if (name.equalsIgnoreCase(PARTNER_LOGO_URL)) {
                            partner.setLogoUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION)) {
                            station = new StationTO();
                        }
                        else if (name.equalsIgnoreCase(STATION_NAME)) {
                        	station.setName(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_WEB_URL)) {
                        	station.setWebUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_STREAMING_URL)) {
                        	station.setStreamingUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_PHONE)) {
                        	station.setPhone(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_EMAIL)) {
                        	station.setEmail(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_FACEBOOK)) {
                        	station.setFacebookUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_TWITTER)) {
                        	station.setTwitterUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_SKYPE)) {
                        	station.setSkypeUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_WEBCAM)) {
                        	station.setWebcamUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_MEMO)) {
                        	// The memo tag fills the station's notes, the value RBPartnersAdapter
                        	// shows in its notes field.
                        	station.setNotes(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_COUNTRY)) {
                        	station.setCountry(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_CITY)) {
                        	station.setCity(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_GENRE)) {
                        	station.setGenre(parser.nextText());
                        }
                        break;

                        case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // setPartner runs at each partner end tag, so with several partner
                        // elements the last one is returned.
                        if (name.equalsIgnoreCase(PARTNER) && partner != null) {
                            results.setPartner(partner);
                        }else if (name.equalsIgnoreCase(STATION)) {
                            // The station is attached only while the partner's current station has
                            // an empty name, so the first named station wins: station blocks named
                            // A then B leave A. A station end tag before any partner tag throws
                            // here because partner is null.
                            if (partner.getStation().getName().length() == 0)
                                partner.setStation(station);
                        }
                        else if (name.equalsIgnoreCase(RB_RESPONSE)) {
                            // Ends the loop without calling next, so nothing after the closing
                            // rb_response tag is read.
                            done = true;
                        }
                        break;
                    }

                    if (!done) eventType = parser.next();
                }
            } catch (Exception e) {

                throw new RuntimeException(e);
            }

            return results;
    }

}
