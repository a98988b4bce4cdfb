/*
 * Holds the outcome of a partner-list request: an integer response code, 0 until set, and a
 * partner list that addPartner appends to; setPartners swaps in the caller's list, so later adds
 * go into that list.
 */
package com.obvevia.android.core.to;

import java.util.ArrayList;

public class PartnersListResultTO {

    private int  responseCode = 0;
    private ArrayList<PartnerTO> partners = new ArrayList<PartnerTO>();

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setPartners(ArrayList<PartnerTO> partners) {
        this.partners = partners;
    }

    public void addPartner(PartnerTO partner) {
        this.partners.add(partner);
    }

    public ArrayList<PartnerTO> getPartners() {
        return this.partners;
    }
}
