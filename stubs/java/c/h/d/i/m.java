package c.h.d.i;

import c.h.d.m.a_2;

/** Stand-in for the HTTP library's server: a() the path, c() the host, d() the body type. */
public interface m {
    String a();

    String c();

    a_2 d();
}
