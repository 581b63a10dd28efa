/*
 * Plain data holder for a banner entry: three string fields, each null until its setter runs, with
 * no equality beyond Object identity.
 */
package com.galmedex.tattooprint.ui.model;

public class BannerModel {

    private String httpUrl;
    private String imageUrl;
    private String type;

    public String getHttpUrl() {
        return httpUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
