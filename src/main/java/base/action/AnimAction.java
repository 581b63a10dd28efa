package base.action;

import com.galmedex.tattooprint.R;

/**
 * Window animations of the dialogs.
 */
public interface AnimAction {

    /** Slides in from the bottom and out again. */
    int ANIM_BOTTOM = R.style.BottomAnimStyle;

    /** Fades and scales in the middle. */
    int ANIM_CENTER = R.style.CenterAnimStyle;
}
