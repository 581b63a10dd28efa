/*
 * Robolectric tests for the mine page of HomeActivity, run against TattooServer. Choosing a
 * language from the menu dialog applies it and restarts the app through the splash screen. The
 * version bar asks the server for an update and shows a dialog when one is offered, or a toast
 * when none is.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.ui.activity.HomeActivity;
import com.galmedex.tattooprint.ui.activity.SplashActivity;
import com.galmedex.widget.layout.ImgTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import server.TattooServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private HomeActivity openMinePage() {
        TattooServer.shared();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_home_mine).performClick();
        // Idling runs the page switch posted by the click before the test looks for the page's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * position is the row in the language menu; the tests use 0 to return to the system language
     * and 1 for simplified Chinese, as the checks after each call show.
     */
    private static void chooseLanguage(HomeActivity home, int position) {
        home.findViewById(R.id.sb_language_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu opens as a dialog, so its list is looked up in the latest dialog rather than in
        // the activity.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu_list);
        menu.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLanguageChoiceAppliesAndRestartsFromTheSplash() {
        HomeActivity home = openMinePage();
        chooseLanguage(home, 1);
        Await.until("simplified Chinese applied", () -> LanguageUtils.isAppliedLanguage(Locale.CHINA));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The old home activity finishes, so only the restarted flow remains.
        assertTrue(home.isFinishing());

        // A fresh home activity picks up the applied locale, so its tabs and bottom bar show
        // Chinese text.
        HomeActivity chinese = openMinePage();
        ImgTabLayout tabs = chinese.findViewById(R.id.tabLayout);
        Await.until("Chinese tab names", () -> tabs.getTabCount() == 3 && "传统".contentEquals(tabs.getTabView(0).getText()));
        TextView index = chinese.findViewById(R.id.rb_home_index);
        assertEquals("首页", index.getText().toString());

        chooseLanguage(chinese, 0);
        // Choosing row 0 goes back to following the system language, so no applied language
        // remains.
        Await.until("the system language again", () -> !LanguageUtils.isAppliedLanguage());
        assertFalse(LanguageUtils.isAppliedLanguage(Locale.CHINA));
    }

    @Test
    public void theVersionBarAsksTheServerForAnUpdate() {
        HomeActivity home = openMinePage();
        // With an update offered, tapping the version bar shows the update dialog with the
        // server's version name.
        TattooServer.shared().offerUpdate(true);
        home.findViewById(R.id.sb_current_version).performClick();
        Await.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0", ((TextView) dialog.findViewById(R.id.tv_update_name)).getText().toString());
        dialog.dismiss();

        // Without an offer the result is a toast instead of a dialog.
        TattooServer.shared().offerUpdate(false);
        home.findViewById(R.id.sb_current_version).performClick();
        Await.until("the no-update toast", () -> home.getString(R.string.update_no_update)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Sets the offer back to true for any later use of the shared server.
        TattooServer.shared().offerUpdate(true);
    }
}
