/*
 * Stateless request whose c() returns the constant "banner".
 */
package com.galmedex.tattooprint.http.api;

import c.h.d.i.c_2;

public final class BannerApi implements c_2 {

    @Override
    public String c() {
        return "banner";
    }
}
