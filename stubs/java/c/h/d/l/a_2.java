package c.h.d.l;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import okhttp3.Call;

/**
 * Stand-in for the unserved HTTP library's callback (its shortened names kept): n when the call
 * starts, f0 with the answer parsed into T, i0 on failure, S0 when the call ends. Made with the
 * screen that listens, or null; nothing reaches a screen that is already destroyed.
 */
public class a_2<T> {

    private final LifecycleOwner screen;

    public a_2(LifecycleOwner screen) {
        this.screen = screen;
    }

    public void n(Call call) {
    }

    public void S0(Call call) {
    }

    public void f0(T result) {
    }

    public void i0(Exception e) {
    }

    /** Whether the screen that made this callback can still hear it. */
    public final boolean isAlive() {
        return screen == null || screen.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
