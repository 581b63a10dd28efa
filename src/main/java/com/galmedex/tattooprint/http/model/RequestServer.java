/*
 * Implements m with fixed answers: a() returns "MHT/tattoo/", c() returns AppEnv.getHost(), and
 * d() returns a_2.FORM.
 */
package com.galmedex.tattooprint.http.model;

import app.config.AppEnv;

import c.h.d.i.m;
import c.h.d.m.a_2;

public class RequestServer implements m {

    @Override
    public String a() {
        return "MHT/tattoo/";
    }

    @Override
    public String c() {
        return AppEnv.getHost();
    }


    @Override
    public a_2 d() {
        return a_2.FORM;
    }
}
