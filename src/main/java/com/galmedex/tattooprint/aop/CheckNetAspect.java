/*
 * Stands in front of methods marked CheckNet through aroundJoinPoint, reached through the one
 * instance that aspectOf returns. It returns null without proceeding only when it can read an
 * active network that is missing or not connected. With no application or no ConnectivityManager,
 * it proceeds.
 */
package com.galmedex.tattooprint.aop;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.annotation.CheckNet;
import app.manager.ActivityStack;

import com.galmedex.tattooprint.R;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around a @CheckNet method: without a connected network it shows the network hint and skips the
 * method.
 */
public final class CheckNetAspect {

    private static final CheckNetAspect INSTANCE = new CheckNetAspect();

    public static CheckNetAspect aspectOf() {
        return INSTANCE;
    }

    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, CheckNet checkNet) throws Throwable {
        Application application = ActivityStack.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                // getActiveNetworkInfo gives null when there is no default network.
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    c.h.g.k.t(R.string.common_network_hint);
                    return null;
                }
            }
        }
        return joinPoint.proceed();
    }
}
