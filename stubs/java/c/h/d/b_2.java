package c.h.d;

import androidx.lifecycle.LifecycleOwner;

import c.h.d.n.g_2;

/**
 * Stand-in for the unserved HTTP library's entry point (its shortened name kept): f starts a GET
 * request, j a POST request, both bound to the lifecycle of the screen that sends them.
 */
public final class b_2 {

    private b_2() {
    }

    public static g_2 f(LifecycleOwner owner) {
        return new g_2(owner, false, a_2.f().c(), a_2.f().server());
    }

    public static g_2 j(LifecycleOwner owner) {
        return new g_2(owner, true, a_2.f().c(), a_2.f().server());
    }
}
