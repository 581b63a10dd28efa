/*
 * Request that returns "gallery" from c() and carries three Integer values: categoryId, pageNum
 * and pageSize. Each value is set by a setter that returns this, so a caller can chain them in one
 * expression. Any value not set stays null. The nested Bean holds one resulting item.
 */
package com.galmedex.tattooprint.http.api;

import c.h.d.i.c_2;

public final class ResourcesApi implements c_2 {

    @Override
    public String c() {
        return "gallery";
    }

    private Integer categoryId;
    private Integer pageNum;
    private Integer pageSize;


    /**
     * Returns this so that calls chain, for example new
     * ResourcesApi().setCategoryId(3).setPageNum(1).setPageSize(20).
     */
    public ResourcesApi setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public ResourcesApi setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public ResourcesApi setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }


    /**
     * Every field here is a String, including id, categoryId and printCount. The request's own
     * categoryId is an Integer, so comparing the two needs a conversion.
     */
    public static final class Bean {
        private String categoryId;
        private String id;
        private String imageUrl;
        private String md5;
        private String printCount;

        public String getCategoryId() {
            return categoryId;
        }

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

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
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
}
