/*
 * Turns a partner-list XML response into a PartnersListResultTO holding the response code and one
 * PartnerTO per partner element, each with name, id, logo URL and a station carrying only its
 * first station_name. One pull parser is built per instance and given a new StringReader on each
 * parseXml call. Child tags fill the current partner, which is added to the result when its
 * element closes, and parsing ends at the closing rb_response tag or the end of the document.
 */
package com.obvevia.android.core.parser;

import com.obvevia.android.core.to.PartnerTO;
import com.obvevia.android.core.to.PartnersListResultTO;
import com.obvevia.android.core.to.StationTO;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PartnerListParser {

    private static final String PARTNER = "partner";
    private static final String PARTNER_NAME = "partner_name";
    private static final String PARTNER_ID = "partner_id";
    private static final String PARTNER_LOGO_URL = "logo_url";
    private static final String STATION_NAME = "station_name";
    private static final String RESPONSE_CODE = "response_code";
    private static final String RB_RESPONSE = "rb_response";
    private static final String PARTNERS = "partners";


    XmlPullParser parser;

    public PartnerListParser() throws XmlPullParserException,
            IOException {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            parser = factory.newPullParser();
    }

    /**
     * Tag names match case-insensitively; setInput failures propagate as XmlPullParserException,
     * while errors in the loop, such as a non-numeric response_code or a partner field tag before
     * any partner tag, surface as RuntimeException.
     */
    public PartnersListResultTO parseXml(String xml) throws XmlPullParserException {
        PartnersListResultTO results = null;
        // The partner being filled; it stays set after its end tag until the next partner start
        // tag replaces it.
        PartnerTO partner = null;
        parser.setInput(new StringReader(xml));
            int eventType;
            try {
                eventType = parser.getEventType();

                boolean done = false;

                while (eventType != XmlPullParser.END_DOCUMENT && !done) {

                    String name = null;
                    switch (eventType) {

                        case XmlPullParser.START_DOCUMENT:
                        results = new PartnersListResultTO();
                        break;

                        case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(RESPONSE_CODE)) {
                            // The text goes to Integer.parseInt untrimmed, so whitespace around
                            // the code makes the whole parse fail.
                            results.setResponseCode(Integer.parseInt(parser
                                .nextText()));
                        } else if (name.equalsIgnoreCase(PARTNER)) {
                            partner = new PartnerTO();
                        } else if (name.equalsIgnoreCase(PARTNER_NAME)) {
                            partner.setName(parser.nextText());
                        }else if (name.equalsIgnoreCase(PARTNER_ID)) {
                            partner.setNumber(parser.nextText());
                        } else if (name.equalsIgnoreCase(PARTNER_LOGO_URL)) {
                            partner.setLogoUrl(parser.nextText());
                        }
                        else if (name.equalsIgnoreCase(STATION_NAME)
                                && partner.getStation().getName().length() == 0) {
                            StationTO station = new StationTO();
                            station.setName(parser.nextText());
                            partner.setStation(station);
                        }
                        break;

                        case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Adding at the end tag means every child tag of this partner has already
                        // set its field.
                        if (name.equalsIgnoreCase(PARTNER) && partner != null) {
                            results.addPartner(partner);
                        } else if (name.equalsIgnoreCase(RB_RESPONSE)) {
                            // Leaving the loop here skips next, so content after the closing
                            // rb_response tag is ignored.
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
