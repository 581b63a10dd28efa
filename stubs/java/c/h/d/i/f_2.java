package c.h.d.i;

import okhttp3.OkHttpClient;

/** Stand-in for the HTTP library's option of an api that brings its own client. */
public interface f_2 {
    OkHttpClient e();
}
