/*
 * When logging is enabled, logs each toast's text together with the file and line of the first
 * caller outside the toast classes, and always returns false.
 */
package app.ui.refresh;

import app.config.AppEnv;
import app.core.base.action.ToastAction;

import timber.log.Timber;

public final class ToastLogInterceptor implements c.h.g.m.c_2 {

    /**
     * 吐司日志拦截
     *
     * @param s 吐司内容
     *
     * @return boolean
     */
    @Override
    public boolean a(CharSequence s) {
        // 仅在启用日志时打印
        if (AppEnv.isLogEnabled()) {
            // 查找吐司的调用位置
            StackTraceElement[] es = new Throwable().getStackTrace();
            // Starts at index 2 to skip this method's frame and its immediate caller; frames
            // without a line number, or whose class name begins with c.h.g.k or ToastAction
            // (nested classes included), are passed over.
            for (int i = 2; es.length > 2 && i < es.length; i++) {
                int lineNumber = es[i].getLineNumber();
                String className = es[i].getClassName();
                if (lineNumber > 0 && !className.startsWith(c.h.g.k.class.getName()) && !className.startsWith(ToastAction.class.getName())) {
                    Timber.tag("ToastUtils");
                    Timber.i("(" + es[i].getFileName() + ":" + lineNumber + ") " + s.toString());
                    break;
                }
            }
        }
        return false;
    }
}
