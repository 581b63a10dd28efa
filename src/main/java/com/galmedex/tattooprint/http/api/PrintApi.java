/*
 * Request holding a Long id, set by a setter that returns this. c() returns "print".
 */
package com.galmedex.tattooprint.http.api;

import c.h.d.i.c_2;

public final class PrintApi implements c_2 {

    private Long id;

    public PrintApi setId(Long id) {
        this.id = id;
        return this;
    }

    @Override
    public String c() {
        return "print";
    }

}
