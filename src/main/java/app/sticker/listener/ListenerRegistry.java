/*
 * Single shared registry of StateListener objects, created when the class loads and reached
 * through getInstance.
 */
package app.sticker.listener;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();

    /**
     * A listener added twice stays in the list twice, and removeListener drops only its first
     * entry. getListeners returns this live list, not a copy.
     */
    private final List<StateListener> listeners = new ArrayList<>();

    private ListenerRegistry() {}

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public final void removeListener(StateListener stateListener) {
        this.listeners.remove(stateListener);
    }

    public final void addListener(StateListener stateListener) {
        this.listeners.add(stateListener);
    }

    public final void clearListeners() {
        this.listeners.clear();
    }

    public final List<StateListener> getListeners() {
        return this.listeners;
    }
}
