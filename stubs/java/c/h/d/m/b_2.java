package c.h.d.m;

/** Stand-in for the HTTP library's cache modes: NO_CACHE always asks the network. */
public enum b_2 {
    NO_CACHE
}
