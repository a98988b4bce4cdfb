/*
 * Decides whether the running app version may be used by fetching a license list over HTTP,
 * parsing it as XML and looking for the version's license number in it. isLicenseValid is the
 * entry point: it passes versions that use no license at once. Otherwise it goes to the network at
 * most once per interval, keeping the time of the last successful match in SharedPreferences.
 * makeACallAndVerifyLicense does the fetch and the match, and saveCurrentTimeStamp stores the
 * time.
 */
package com.obvevia.android.core.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.obvevia.android.core.parser.LicenseParser;

import java.util.ArrayList;

public class LicenseUtil {

    private static long LICENSE_INTERVAL = 14 * 24 * 3600 * 1000; //2 weeks
    private static String LICENSE_TIMESTAMP_FILE = "license_timestamp_file";
    private static String TIMESTAMP_VALUE = "timestamp_value";
    private static String LICENSE_URL = "http://www.station-service.example/licences/android.xml";


    public static boolean isLicenseValid(Activity activity) {

        if (!((RBApplication)activity.getApplication()).getVersionController().getCurrentVersion().isUsingLicense())
            return true; // all versions that does not use license will be valid

        boolean isValid = true;
        long currentTS = System.currentTimeMillis();
        SharedPreferences sp = activity.getSharedPreferences(LICENSE_TIMESTAMP_FILE, 0);
        // This defaults to 0 when nothing has been saved, so the first check always goes to the
        // network.
        long lastTimestamp = sp.getLong(TIMESTAMP_VALUE, 0);

        Logger.i("checking license : last = "+lastTimestamp+", current = "+currentTS+", interval = "+LICENSE_INTERVAL);

        // Example: a match saved 3 days ago leaves the difference under 14 days, so no request is
        // made and the result is true.
        if (currentTS - lastTimestamp < LICENSE_INTERVAL) {
            Logger.i("license already was verified");
            return true;
        }

        try {
            isValid = makeACallAndVerifyLicense(((RBApplication)activity.getApplication()).getVersionController().getCurrentVersion().getLicenseNumber());
            Logger.i("successfull license call. license is valid = "+isValid);
            // Only a match refreshes the timestamp, so after a mismatch the next call queries the
            // server again.
            if (isValid)
                saveCurrentTimeStamp(sp, currentTS);
        } catch (Exception e) {
            Logger.i("can not make the license call. set the flag to true");
            Logger.e(Log.getStackTraceString(e));
            return true;
        }

        return isValid;
    }

    private static void saveCurrentTimeStamp(SharedPreferences sp, long currentTS) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(TIMESTAMP_VALUE, currentTS);
        editor.commit();
    }

    private static boolean makeACallAndVerifyLicense(String licenseNumber) throws Exception {
        String licenseContent = HttpUtil.getResponseFromUrl(LICENSE_URL);
        LicenseParser parser = new LicenseParser();
        ArrayList<String>licenseNumbers = parser.parseXml(licenseContent);
        // The license number is compared ignoring case; a null parse result or no matching entry
        // gives false.
        if (licenseNumbers != null) {
            for (String item : licenseNumbers) {
                if (item.equalsIgnoreCase(licenseNumber))
                    return true;
            }
        } else
            return false;

        return false;
    }

}
