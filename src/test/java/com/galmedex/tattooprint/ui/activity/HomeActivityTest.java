/*
 * Robolectric tests of the splash-to-home start and of the home screen's category tabs loaded from
 * the shared test server. They also cover the retry after a failed category request and the mine
 * page's settings bars. Two custom widgets are tested on their own: the scrolling tab row and the
 * nested-scroll linear layout. Steps that depend on the server wait with Await. hasText walks the
 * view tree for a shown TextView whose whole text equals the string.
 */
package com.galmedex.tattooprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.widget.StatusLayout;
import com.galmedex.widget.layout.ImgTabLayout;
import com.galmedex.widget.layout.NestedLinearLayout;
import com.galmedex.widget.layout.NestedViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import server.TattooServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void splashOpensHomeAndFinishes() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Set before setup, so it already holds when the splash is created.
        shadowOf(controller.get()).setIsTaskRoot(true);
        controller.setup();
        // The host's window manager shows the app, which Robolectric does not tell the window.
        ((ViewRootImpl) controller.get().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        SplashActivity splash = controller.get();
        Intent next = null;
        // Polls up to 50 times; each round advances the looper 100 ms and parks the thread 20 ms
        // in real time, so both timed callbacks and background work can progress until the splash
        // starts the next activity.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTheServersCategoriesAndOpensThePrinterScreen() {
        TattooServer.shared();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImgTabLayout tabs = home.findViewById(R.id.tabLayout);
        // The tabs come from the server asynchronously; three categories are expected, with
        // "Traditional" first and "Lettering" third.
        Await.until("three tabs", () -> tabs.getTabCount() == 3);
        assertEquals("Traditional", tabs.getTabView(0).getText().toString());
        assertEquals("Lettering", tabs.getTabView(2).getText().toString());

        // The printer icon opens the connection screen.
        home.findViewById(R.id.iv_printer).performClick();
        assertEquals(BlueConnectActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedCategoryRequestRetriesOnTap() {
        // With the server stopped, the category request fails and the status layout shows the
        // request error.
        TattooServer.shared().stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StatusLayout status = home.findViewById(R.id.hl_status_hint);
        Await.until("the retry status", () -> hasText(status, R.string.status_layout_error_request));
        // The server is brought back before the tap; the status layout's last child is taken as
        // its retry target.
        TattooServer.shared();
        status.getChildAt(status.getChildCount() - 1).performClick();
        ImgTabLayout tabs = home.findViewById(R.id.tabLayout);
        Await.until("the tabs after the retry", () -> tabs.getTabCount() == 3);
    }

    @Test
    public void minePageShowsItsThreeBars() {
        TattooServer.shared();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switching to the mine page shows three bars: the device is not connected, the language
        // follows the system, and the version is 1.0.0.
        home.findViewById(R.id.rb_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(home.findViewById(R.id.sb_my_device), R.string.mine_device_not_connected));
        assertTrue(hasText(home.findViewById(R.id.sb_language_change), R.string.mine_language_follow_system));
        assertTrue(hasText(home.findViewById(R.id.sb_current_version), "1.0.0"));
    }

    @Test
    public void aLongTabRowCentresTheSelectedTabUnderADefaultIndicator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImgTabLayout tabs = new ImgTabLayout(activity);
        // Twelve 60-wide tabs far exceed the 300 px row, so the row has to scroll.
        tabs.setViewWidth(60);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            titles.add("Category " + i);
        }
        tabs.setTabs(titles, 0);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 300, 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no indicator image set, the indicator still gets a default drawable.
        assertNotNull(((ImageView) tabs.getIndicator()).getDrawable());

        tabs.setCurrentTab(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so computeScroll is called by hand to apply the scroller's
        // position.
        tabs.computeScroll();
        TextView tab = tabs.getTabView(6);
        // The selected tab's centre must land on the row's centre: if tab 6 spanned 360 to 420,
        // scrollX would have to be 390 − 150 = 240.
        assertEquals(tab.getLeft() + tab.getWidth() / 2 - 150, tabs.getScrollX());
    }

    @Test
    public void nestedLayoutsInflateWithTheAttributeAndScrollTheFingersWay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The nestedScrollingEnabled attribute given in XML is honoured by the pager's
        // constructor.
        assertTrue(new NestedViewPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.nestedScrollingEnabled, "true").build()).isNestedScrollingEnabled());

        // The parent takes up to 26 px of each move first; what is left is scrolled.
        List<Integer> scrolls = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public boolean onStartNestedScroll(View child, View target, int axes) {
                return true;
            }

            @Override
            public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
                // Takes at most 26 px of each vertical pre-scroll and passes the rest on.
                consumed[1] = Math.min(dy, 26);
            }

            @Override
            public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
                scrolls.add(dyUnconsumed);
            }
        };
        NestedLinearLayout layout = new NestedLinearLayout(activity);
        parent.addView(layout);
        long now = SystemClock.uptimeMillis();
        // A finger going up from y 100 to 70 and then to 50; each MotionEvent uses the same down
        // and event time at x 10.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_MOVE, 50}}) {
            layout.onTouchEvent(MotionEvent.obtain(now, now, step[0], 10, step[1], 0));
        }
        // Every leftover distance reported to the parent must be positive, i.e. in the finger's
        // direction; the list is the failure message.
        assertTrue(scrolls.toString(), !scrolls.isEmpty() && scrolls.stream().allMatch(dy -> dy > 0));
    }

    /**
     * Resolves the string resource through the view's context and matches it like a plain string.
     */
    private static boolean hasText(android.view.View view, int id) {
        return hasText(view, view.getContext().getString(id));
    }

    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof TextView) {
            // Only a shown TextView whose whole text equals the string counts.
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
