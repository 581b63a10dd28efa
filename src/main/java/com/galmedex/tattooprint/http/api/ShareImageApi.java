/*
 * Request that carries an image File, an md5 string and a file name, each set by a setter that
 * returns this. c() returns "share". It implements f_2 as well as c_2.
 */
package com.galmedex.tattooprint.http.api;

import androidx.annotation.NonNull;

import c.h.d.a_2;
import c.h.d.i.c_2;
import c.h.d.i.f_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ShareImageApi implements c_2, f_2 {


    private File shareImage;
    private String md5;
    private String fileName;


    public ShareImageApi() {
    }

    public ShareImageApi setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ShareImageApi setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public ShareImageApi setShareImage(File shareImage) {
        this.shareImage = shareImage;
        return this;
    }



    @Override
    public String c() {
        return "share";
    }

    /**
     * Builds a new client from the one returned by a_2.f().c() through newBuilder(), so that
     * client's settings carry over. Only this request gets a 120 s read and write timeout and a 5
     * s connect timeout.
     */
    @NonNull
    @Override
    public OkHttpClient e() {
        final OkHttpClient.Builder builder = a_2.f().c().newBuilder();
        builder.readTimeout(120 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(120 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(5 * 1000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

}
