package com.galmedex.tattooprint.aop;

import app.annotation.Log;
import app.config.AppEnv;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Around a @Log method: logs the call with its arguments, then the result and the time taken,
 * when logging is on.
 */
public final class LogAspect {

    private static final LogAspect INSTANCE = new LogAspect();

    public static LogAspect aspectOf() {
        return INSTANCE;
    }

    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Log log) throws Throwable {
        Signature signature = joinPoint.getSignature();
        String name = signature.getDeclaringTypeName() + "." + signature.getName();
        boolean enabled = AppEnv.isLogEnabled();
        if (enabled) {
            Timber.tag("Log").d("⇢ %s%s", name, Arrays.toString(joinPoint.getArgs()));
        }
        long start = System.nanoTime();
        Object result = joinPoint.proceed();
        if (enabled) {
            Timber.tag("Log").d("⇠ %s [%d ms] = %s", name, (System.nanoTime() - start) / 1000000, result);
        }
        return result;
    }

    /** aroundJoinPoint for a method that throws nothing checked: a checked throwable is wrapped. */
    public Object aroundUnchecked(ProceedingJoinPoint joinPoint, Log log) {
        try {
            return aroundJoinPoint(joinPoint, log);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable throwable) {
            throw new IllegalStateException(throwable);
        }
    }
}
