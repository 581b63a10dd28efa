/*
 * Describes a request object that implements c_2 and d_2 with no state of its own. c() returns the
 * string "app", and b() returns the constant b_2.NO_CACHE. The nested Bean holds version details:
 * a download link, a force-update value, notes, a status, an upload time, and a version code and
 * name. Its getters and setters are plain accessors with no checks.
 */
package com.galmedex.tattooprint.http.api;

import c.h.d.i.c_2;
import c.h.d.i.d_2;
import c.h.d.m.b_2;

public final class AppApi implements c_2 , d_2 {
    public AppApi() {
    }

    @Override
    public String c() {
        return "app";
    }

    @Override
    public b_2 b() {
        return b_2.NO_CACHE;
    }

    /**
     * Mutable holder whose fields stay null until set. Every field is a String except versionCode,
     * so forceUpdate and status keep whatever text they are given.
     */
    public static final class Bean {
        private String downloadUrl;
        private String forceUpdate;
        private String modifyContent;
        private String status;
        private String uploadTime;
        /**
         * Boxed Integer, so an unset code reads as null rather than 0.
         */
        private Integer versionCode;
        private String versionName;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getForceUpdate() {
            return forceUpdate;
        }

        public String getModifyContent() {
            return modifyContent;
        }

        public String getStatus() {
            return status;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public Integer getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setForceUpdate(String forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public void setModifyContent(String modifyContent) {
            this.modifyContent = modifyContent;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public void setVersionCode(Integer versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}
