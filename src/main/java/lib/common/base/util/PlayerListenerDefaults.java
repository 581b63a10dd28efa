package lib.common.base.util;

import com.galmedex.tattooprint.widget.PlayerView;

/**
 * Bodies of PlayerView.PlayerListener's default methods: a listener that does not handle an event
 * ignores it.
 */
public final class PlayerListenerDefaults {

    private PlayerListenerDefaults() {
    }

    public static void onPlayerEvent(PlayerView.PlayerListener listener, PlayerView view) {
    }

    public static void onShareClick(PlayerView.PlayerListener listener, PlayerView view) {
    }
}
