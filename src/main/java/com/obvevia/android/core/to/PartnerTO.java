package com.obvevia.android.core.to;

import android.graphics.Bitmap;

/**
 * A partner: its name, its code (number), its logo and its station. A fresh instance has empty
 * texts, a fresh empty station and no image.
 */
public class PartnerTO {

    private String name = "";
    private String number = "";
    private String logoUrl = "";
    private StationTO station = new StationTO();
    private Bitmap partnerImage = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public void setStation(StationTO station) {
        this.station = station;
    }

    public StationTO getStation() {
        return this.station;
    }

    public void setPartnerImage(Bitmap partnerImage) {
        this.partnerImage = partnerImage;
    }

    public Bitmap getPartnerImage() {
        return this.partnerImage;
    }
}
