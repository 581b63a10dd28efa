package c.h.d;

import c.h.d.i.m;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the unserved HTTP library's configuration (its shortened name kept): the shared
 * OkHttpClient and the server that every request goes to. Set once at start.
 */
public final class a_2 {

    private static a_2 config;

    private final OkHttpClient client;
    private final m server;

    private a_2(OkHttpClient client, m server) {
        this.client = client;
        this.server = server;
    }

    public static void init(OkHttpClient client, m server) {
        config = new a_2(client, server);
    }

    public static a_2 f() {
        if (config == null) {
            throw new IllegalStateException("the HTTP config is not set up");
        }
        return config;
    }

    public OkHttpClient c() {
        return client;
    }

    m server() {
        return server;
    }
}
