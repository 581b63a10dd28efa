/*
 * Robolectric tests for the gallery page fragment, run against the local TattooServer. Each test
 * hosts the fragment in a bare Host activity, finds the status layout, refresh layout and list,
 * and waits with Await.until for network results. They check the banner and item taps that open
 * activities, paging up to the end of the data, the empty state, and that a failed page is asked
 * for again rather than skipped.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.galmedex.tattooprint.Await;
import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.ui.activity.BrowserActivity;
import com.galmedex.tattooprint.ui.activity.ResourcesActivity;
import com.galmedex.widget.layout.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import server.TattooServer;

@RunWith(RobolectricTestRunner.class)
public class HomeResourcesFragmentTest {

    /** A screen of the app's base to hold the page, as HomeFragment's pager does. */
    public static class Host extends BaseActivity {
        @Override
        public int getLayoutId() {
            // The host has no layout id of its own; open() adds the fragment straight to the
            // window's content view.
            return 0;
        }

        @Override
        public void initActivity() {
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }
    }

    private Host host;
    private ViewGroup statusLayout;
    private SmartRefreshLayout layout;
    private WrapRecyclerView list;

    private void open(int position, int categoryId) {
        // Makes sure the shared server is running before the fragment sends its first request.
        TattooServer.shared();
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeResourcesFragment.newInstance(position, categoryId)).commitNow();
        statusLayout = host.findViewById(R.id.hl_status_hint);
        layout = host.findViewById(R.id.srl_refresh_layout);
        list = host.findViewById(R.id.rv_content);
    }

    private int images() {
        // Counts adapter items minus headers; on the first tab the banner header is the one extra
        // item, so 21 items count as 20 images.
        return list.getAdapter().getItemCount() - list.getHeaderViewsCount();
    }

    /** The status shown over the page, or null. */
    private String status() {
        // The last child is either the refresh layout itself, meaning no status was ever added, or
        // the status panel, whose second child holds the hint text.
        View top = statusLayout.getChildAt(statusLayout.getChildCount() - 1);
        return top == layout || top.getVisibility() != View.VISIBLE ? null
                : ((TextView) ((ViewGroup) top).getChildAt(1)).getText().toString();
    }

    /** Lets time pass for the refresh layout's animation, the request and its end. */
    private void pull(boolean started, int images) {
        // started is the refresh layout's own return value, false when it refuses to start a pull.
        assertTrue(started);
        Await.until(images + " images", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Advances the main looper 100 ms per check so animations and the response handling
            // run; RefreshState.None means the pull has ended.
            return layout.getState() == RefreshState.None;
        });
        assertEquals(images, images());
    }

    private boolean footerSaysNoMore() {
        // Read by reflection from the footer's noMoreData field, so renaming that field in the
        // footer class breaks this check.
        return ReflectionHelpers.getField(layout.getRefreshFooter(), "noMoreData");
    }

    @Test
    public void theFirstTabShowsBannerAndPagesThatTapsOpen() {
        open(0, 1);
        // Category 1 answers the first request with 20 images.
        Await.until("first page", () -> images() == 20);
        Banner<?, ?> banner = (Banner<?, ?>) list.getLayoutManager().findViewByPosition(0);
        Await.until("banners", () -> banner.getRealCount() == 2);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // Clicks the banner page shown now; the first child of the ViewPager2 is its RecyclerView
        // of pages.
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").endsWith("/pages/about.html"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // the second image
        Intent image = shadowOf(host).getNextStartedActivity();
        assertEquals(ResourcesActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("url").endsWith("/images/1002.png"));
        assertEquals(1002L, image.getLongExtra("id", -1));

        // Pages of 20, 20 and 5 images give totals of 40 and then 45; a short page alone does not
        // end paging, as the footer flag shows.
        pull(layout.autoLoadMore(), 40);
        pull(layout.autoLoadMore(), 45);
        assertFalse(footerSaysNoMore());
        pull(layout.autoLoadMore(), 45); // page 4 is empty: the end
        // Only the empty fourth page sets the no-more flag, and after that autoLoadMore refuses to
        // start.
        assertTrue(footerSaysNoMore());
        assertFalse(layout.autoLoadMore());
        // A refresh goes back to the first page, replaces the list with 20 images and clears the
        // no-more flag, so paging works again.
        pull(layout.autoRefresh(), 20);
        assertFalse(footerSaysNoMore());
        pull(layout.autoLoadMore(), 40);
        assertNull(status());
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyState() {
        // Position 2 with category 3 gets no images, so the empty hint appears and no header is
        // added.
        open(2, 3);
        String empty = host.getString(R.string.status_layout_no_data);
        Await.until("empty state", () -> empty.equals(status()));
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void aFailedPageShowsRetryAndTheRetryAsksForItAgain() {
        open(0, 1);
        Await.until("first page", () -> images() == 20);
        // Stopping the server makes the next page request fail.
        TattooServer.shared().stop();
        // The count stays at 20, since the failed page adds nothing.
        pull(layout.autoLoadMore(), 20);
        assertEquals(host.getString(R.string.status_layout_error_request), status());
        TattooServer.shared();
        // Taps the status panel, which was shown with a retry.
        statusLayout.getChildAt(statusLayout.getChildCount() - 1).performClick();
        // 40 images means page 2 was requested again; asking for page 3 instead would give 25.
        Await.until("page 2, not 3", () -> status() == null && images() == 40);
    }
}
