package com.galmedex.tattooprint.aop;

/**
 * Holds the time and key of the last accepted click; the woven onClick methods read and move them.
 */
public final class SingleClickAspect {

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    private long lastTime;
    private String lastTag;

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    public static long getLastTime(SingleClickAspect aspect) {
        return aspect.lastTime;
    }

    public static void setLastTime(SingleClickAspect aspect, long time) {
        aspect.lastTime = time;
    }

    public static String getLastTag(SingleClickAspect aspect) {
        return aspect.lastTag;
    }

    public static void setLastTag(SingleClickAspect aspect, String tag) {
        aspect.lastTag = tag;
    }
}
