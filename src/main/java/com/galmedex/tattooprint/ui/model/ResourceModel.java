/*
 * Data holder for a resource entry: four string fields with plain accessors.
 */
package com.galmedex.tattooprint.ui.model;

public class ResourceModel {

    private String id;
    private String imageUrl;
    private String md5;
    /**
     * The count is kept as a string, so callers must parse it before any arithmetic and handle a
     * null or non-numeric value themselves.
     */
    private String printCount;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getPrintCount() {
        return printCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPrintCount(String printCount) {
        this.printCount = printCount;
    }
}
