package c.h.g.m;

/** Stand-in for the toast library's interceptor: a(text) returns true to swallow the toast. */
public interface c_2 {
    boolean a(CharSequence s);
}
