/*
 * Builds a fixed table of version entries and picks the one matching the given type, exposing it
 * and its favorites limit. The constructor must run initTypes before setCurrentVersion, since the
 * lookup reads the list that initTypes fills. A type with no entry falls back to the first entry.
 */
package com.obvevia.android.core.version

import com.obvevia.android.core.util.Logger

/**
 * Controller for current used version type. 
 * Contains constants for all version types.
 */
public class VersionController(versionType: VersionType) {
    
    /**
     * Lite entries get a favorites cap of 5 and Pro entries 30, read back through
     * maxAllowedFavorites.
     */
    private val FAV_MAX_NUMBER_LITE = 5
    private val FAV_MAX_NUMBER_PRO = 30
    
    private lateinit var versions: ArrayList<VersionTypeTO>
    
    /**
     * Both branches of setCurrentVersion assign this, so it is set by the end of construction.
     */
    private lateinit var currentVersionTO: VersionTypeTO
    
    init {
        initTypes()
        setCurrentVersion(versionType)
    }
    
    /**
     * Init constants for all versions.
     */
    private fun initTypes(){
        versions = ArrayList<VersionTypeTO>()
        // List order matters: index 0, the GP_LITE entry, is the fallback used by
        // setCurrentVersion.
        versions.add(VersionTypeTO (VersionType.GP_LITE, "Lite", "com.obvevia.android", FAV_MAX_NUMBER_LITE, true,  "com.obvevia.android.unmanaged.favorites5", "market://search?q=pub:Example Publisher", true, false, "", "com.obvevia.android.pro")); // lite
        versions.add(VersionTypeTO (VersionType.KINDLE_LITE, "Lite", "com.obvevia.android", FAV_MAX_NUMBER_LITE, true, "", "http://www.amazon.com/gp/mas/dl/android?p=com.obvevia.android.kindle&showAll=1", true, false, "", "com.obvevia.android.kindle")); // kindle lite
        versions.add(VersionTypeTO (VersionType.GP_PRO, "Pro", "com.obvevia.android.pro", FAV_MAX_NUMBER_PRO, false, "com.obvevia.android.pro.unmanaged.favorites5", "market://search?q=pub:Example Publisher", true, false, "", "com.obvevia.android.pro")); // pro
        versions.add(VersionTypeTO(VersionType.KINDLE_PRO, "Pro", "com.obvevia.android.kindle", FAV_MAX_NUMBER_PRO, false, "", "http://www.amazon.com/gp/mas/dl/android?p=com.obvevia.android.kindle&showAll=1", false, false, "", "com.obvevia.android.kindle")); // kindle pro
    }
    
    /**
     * Set current version type accordingly to selected type id.
     * @param versionType - type id.
     */
    private fun setCurrentVersion(versionType: VersionType){
        // Every VersionType constant has an entry here, so the default branch is not taken for the
        // current enum.
        val versionTO = versions.firstOrNull { it.versionType === versionType };
        if (versionTO == null) {
            currentVersionTO = versions[0]; // set a default
            Logger.d("version not fount, set to the first one - " + currentVersionTO.versionName);
        } else {
            this.currentVersionTO = versionTO
            Logger.d("Current version type set to " + currentVersionTO.versionType + ", name=" + currentVersionTO.versionName);
        }
    }
    
    public val currentVersion get() = currentVersionTO
    
	/**
	 * For example, GP_PRO or KINDLE_PRO yields 30, and either Lite type yields 5.
	 */
	public val maxAllowedFavorites get() = currentVersionTO.maxFavorites
}
