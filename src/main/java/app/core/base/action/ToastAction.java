package app.core.base.action;

/**
 * Short toasts for screens, through the toast library.
 */
public interface ToastAction {

    default void toast(int id) {
        c.h.g.k.t(id);
    }
}
