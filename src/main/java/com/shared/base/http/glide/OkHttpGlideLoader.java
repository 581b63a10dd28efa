package com.shared.base.http.glide;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import okhttp3.OkHttpClient;

/**
 * Glide's loader for URLs, fetching them with the app's OkHttpClient.
 */
public final class OkHttpGlideLoader extends OkHttpUrlLoader {

    public OkHttpGlideLoader(OkHttpClient client) {
        super(client);
    }

    public static final class Factory extends OkHttpUrlLoader.Factory {

        public Factory(OkHttpClient client) {
            super(client);
        }
    }
}
