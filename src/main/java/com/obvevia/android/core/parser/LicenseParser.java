/*
 * Collects the trimmed text of every number element in an XML string into a list, stopping at the
 * closing licenses tag. One XmlPullParser is built in the constructor and reset with setInput on
 * each parseXml call, so one instance must not parse two strings at the same time.
 */
package com.obvevia.android.core.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LicenseParser {

	
    private static final String LICENSES = "licenses";
    private static final String NUMBER = "number";

    XmlPullParser parser;

    public LicenseParser() throws XmlPullParserException,
            IOException {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            parser = factory.newPullParser();
    }

    /**
     * Tag names match case-insensitively; a setInput failure propagates as XmlPullParserException,
     * while any error inside the loop, such as malformed XML, becomes a RuntimeException. For
     * <licenses><number> A1 </number><number>B2</number></licenses> the result is [A1, B2].
     */
    public ArrayList<String> parseXml(String xml) throws XmlPullParserException {
        ArrayList<String> results = null;
        parser.setInput(new StringReader(xml));
            int eventType;
            try {
                eventType = parser.getEventType();
                boolean done = false;
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    String name = null;
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created at START_DOCUMENT, so a document without number tags yields an
                        // empty list, not null.
                        results = new ArrayList<String>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(NUMBER)) {
                            results.add(parser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(LICENSES)) {
                            // Setting done also skips the next call, so anything after the closing
                            // licenses tag is never read.
                            done = true;
                        }
                        break;
                    }
                    if (!done)
                    eventType = parser.next();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        return results;
    }

}
