/*
 * Adapts the callback's onGranted to onPermissionGranted, passing the granted permissions and the
 * all-granted flag unchanged, so subclasses implement only that method.
 */
package app.core.common.support;

import c.h.e.l;

import java.util.List;

/**
 * The permission request's callback, handed on to onPermissionGranted.
 */
public abstract class PermissionCallback implements l.Callback {

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        onPermissionGranted(permissions, all);
    }

    public abstract void onPermissionGranted(List<String> permissions, boolean allGranted);
}
