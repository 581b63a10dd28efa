package app.ui.fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/** Closure through which the log aspect runs the body of newInstance. */
public class NewInstanceCall extends AroundClosure {
    public NewInstanceCall(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state is the args array given to the constructor: index 0 is the url, index 1 the join
        // point.
        return BrowserFragment.createWithUrl((String) state[0], (JoinPoint) state[1]);
    }
}
