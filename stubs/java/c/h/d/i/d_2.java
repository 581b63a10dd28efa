package c.h.d.i;

import c.h.d.m.b_2;

/** Stand-in for the HTTP library's cache-mode option of an api. */
public interface d_2 {
    b_2 b();
}
