/*
 * Holds the outcome of a single-partner request: an integer response code, 0 until set, and one
 * partner object, which starts non-null until setPartner replaces it.
 */
package com.obvevia.android.core.to;

public class PartnerSingleResultTO {

    private int responseCode = 0;

    private PartnerTO partner = new PartnerTO();

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setPartner(PartnerTO partner) {
        this.partner = partner;
    }

    public PartnerTO getPartner() {
        return this.partner;
    }
}
