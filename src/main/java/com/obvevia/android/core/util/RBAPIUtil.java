/*
 * Builds GET request URLs for the partner search API, fetches them through HttpUtil and turns the
 * XML replies into result objects with the matching parsers. getPartners returns a list of
 * partners narrowed by optional paging and name arguments, and getPartner returns one partner's
 * details. Both methods pass on any exception from the fetch or the parse.
 */
package com.obvevia.android.core.util;

import com.obvevia.android.core.parser.PartnerListParser;
import com.obvevia.android.core.parser.SinglePartnerParser;
import com.obvevia.android.core.to.PartnerSingleResultTO;
import com.obvevia.android.core.to.PartnersListResultTO;

public class RBAPIUtil {

    /**
     * These are named response codes; OK is 0, which is also the default code in both result
     * objects.
     */
    public static final int RESPONSE_OK                         = 0;
    public static final int RESPONSE_KEY_ERROR                  = 1;
    public static final int RESPONSE_UNDER_MAINTENANCE          = 2;
    public static final int RESPONSE_OLD_API                    = 4;
    public static final int RESPONSE_MISSING_MANDATORY_PARAMETERS  = 8;

    /**
     * The obvevia.partnersApiBaseUrl system property can override this base URL; it must end with
     * a slash because endpoint names are appended to it directly.
     */
    private static String API           = System.getProperty("obvevia.partnersApiBaseUrl", "http://www.station-service.example/search_links/API2.0/");
    private static String GETPARTNERS   = "getPartners.php";
    private static String GETPARTNERINFO = "getPartnerInfo.php";
    private static String DEV_KEY       = "YOUR_DEV_KEY";
    private static String KEY           = "key="; 
    private static String PAGE          = "page=";
    private static String RESULTS       = "results=";
    private static String NAME          = "name=";
    private static String PARTNERID     = "partnerId=";


    public static PartnersListResultTO getPartners(int results, int page, String name) throws Exception {
        PartnersListResultTO result = new PartnersListResultTO();

        String request = API + GETPARTNERS + "?" + KEY + DEV_KEY;
        // Each parameter is added only when it is positive or non-empty, and the name goes in
        // without URL encoding. Example: results 20, page 2 and no name give
        // getPartners.php?key=DEV_KEY&page=2&results=20.
        if (page > 0)
            request += "&" + PAGE + page;
        if (results > 0)
            request += "&" + RESULTS + results;
        if (name != null && name.length() > 0)
            request += "&" + NAME + name;

        String responseContent = HttpUtil.getResponseFromUrl(request);
        PartnerListParser parser = new PartnerListParser();    
        result = parser.parseXml(responseContent);
        return result;
    }


    public static PartnerSingleResultTO getPartner(String partnerId) throws Exception {
        PartnerSingleResultTO result = new PartnerSingleResultTO();
        String request = API + GETPARTNERINFO + "?" + KEY + DEV_KEY + "&" + PARTNERID + partnerId;

        String responseContent = HttpUtil.getResponseFromUrl(request);
        SinglePartnerParser parser = new SinglePartnerParser();
        result = parser.parseXml(responseContent);
        // The parser's object is the one returned, and its partner is given the requested id as
        // its number.
        result.getPartner().setNumber(partnerId);

        Logger.d("partner received : "+result.getPartner().getStation().toString());

        return result;
    }



}
