package com.obvevia.android.core.version

/**
 * Application version details object.
 */
public class VersionTypeTO(
        public val versionType: VersionType, 
        public val versionName: String, 
        private val versionPackage: String, 
        public val maxFavorites: Int, 
        private val canBuyFavorites: Boolean, 
        public val sku: String, 
        public val marketSearchUrl: String, 
        private val showPhoneFunctions: Boolean,
        private val useLicense: Boolean,
        public val licenseNumber: String,
        public val proVersionPackage: String) {

    /**
     * Package, buy-favorites, phone and license flags are private vals, read only through these
     * methods.
     */
    public fun getVersionPackage() = versionPackage
	
	/**
	 * @return true if need to show option to buy favorites item in the current package
	 */
	public fun isBuyFavoritesEnabled() = canBuyFavorites

    /**
     * Only the KINDLE_PRO entry sets this false.
     */
    public fun showPhoneFunctions() = showPhoneFunctions
    
	public fun isUsingLicense() = useLicense

	/**
	 * No version entry sets this apart, so every version offers promo code entry while no partner is chosen.
	 */
	public fun canSelectPartner() = true
}
