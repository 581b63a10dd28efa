package com.galmedex.tattooprint.aop;

import android.app.Activity;

import app.aop.Permissions;
import app.manager.ActivityStack;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around a @Permissions method: asks for the permissions on the current activity and runs the
 * method once all of them are granted.
 */
public final class PermissionsAspect {

    private static final PermissionsAspect INSTANCE = new PermissionsAspect();

    public static PermissionsAspect aspectOf() {
        return INSTANCE;
    }

    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return null;
        }
        c.h.e.l.N(activity).o(permissions.value()).q((granted, all) -> {
            if (!all) {
                return;
            }
            try {
                joinPoint.proceed();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new IllegalStateException(throwable);
            }
        });
        return null;
    }
}
