/*
 * Builds one TextView per title in a horizontal row and lays an ImageView indicator over that
 * row's bottom edge, both inside one FrameLayout under the scroll view. Every selection runs
 * through selectTab, which tells the listener, restyles all tabs and scrolls the chosen tab toward
 * the middle while moving the indicator under it. When a ViewPager is bound, taps and
 * setCurrentTab change the page, and a PagerListener turns the page change back into a selectTab
 * call; without a pager they call selectTab directly. Style setters only store values, so they
 * must come before setTabs or setupWithViewPager to reach built tabs. After each rebuild, a
 * zero-delay TabHandler message scrolls to the selection on a later looper turn.
 */
package com.galmedex.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmedex.widget.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling row of text tabs with an image indicator below the
 * selected tab; can be bound to a {@link ViewPager}.
 */
public class ImgTabLayout extends HorizontalScrollView {
    /**
     * Width of this view and half of it, cached by getLayoutWidth and getCenterOffset; 0 means not
     * yet read.
     */
    private int layoutWidth = 0;
    private int halfLayoutWidth = 0;
    /**
     * One TextView per title, in title order; each carries its index as its tag, which selectTab
     * and the click handler parse back.
     */
    private List<TextView> tabViews;
    private List<CharSequence> titles;
    private int textColorDef;
    private int textColorSelect;
    private int indicatorBgResId;
    private int textBgDefResId;
    private int textBgSelectResId;
    private int indicatorWidth;
    private int indicatorHeight;
    private int viewWidth;
    private int viewHeight;
    private int innerLeftMargin;
    private int innerRightMargin;
    private float textSize;
    private float textSizeSel;
    private int tabGravity;
    private final LinearLayout tabContainer;
    private final ImageView indicator;
    private OnTabSelectedListener tabListener;
    /**
     * Stays -1 until setTabs, setupWithViewPager or a selection sets it; updateIndicatorPosition
     * and scrollToTab do nothing for -1.
     */
    private int selectedIndex = -1;
    private ViewPager viewPager;
    private PagerListener pageListener;

    /**
     * Set together by setFixedMode; in fixed mode fixedWidth is split evenly between the tabs when
     * they are built.
     */
    private boolean fixedMode;
    private int fixedWidth;

    public ImgTabLayout(Context context) {
        this(context, null);
    }

    public ImgTabLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 18;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImgTabLayout);
        textColorDef = typedArray.getColor(R.styleable.ImgTabLayout_mTextColorDef, Color.BLACK);
        textColorSelect = typedArray.getColor(R.styleable.ImgTabLayout_mTextColorSelect, Color.BLUE);
        textBgDefResId = typedArray.getResourceId(R.styleable.ImgTabLayout_mTextBgDefResId, 0);
        textBgSelectResId = typedArray.getResourceId(R.styleable.ImgTabLayout_mTextBgSelectResId, 0);
        indicatorBgResId = typedArray.getResourceId(R.styleable.ImgTabLayout_indicatorBgResId, 0);
        // getDimensionPixelSize defaults are raw pixels, not dp: without the attributes the
        // indicator is 40 by 5 px and the text is 18 px.
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_indicatorHeight, 5);
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_indicatorWidth, 40);
        viewHeight = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_viewHeight, 0);
        viewWidth = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_viewWidth, 0);
        innerLeftMargin = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_innerLeftMargin, 0);
        innerRightMargin = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_innerRightMargin, 0);
        textSize = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_textSize, 18);
        textSizeSel = typedArray.getDimensionPixelSize(R.styleable.ImgTabLayout_textSizeSel, 0);
        typedArray.recycle();
        tabGravity = Gravity.CENTER_HORIZONTAL;
        handler = new TabHandler(context, this);
        tabViews = new ArrayList<>();
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        // The scroll view holds a single FrameLayout so the indicator can overlap the tab row;
        // both children are added here, which lets tabContainer and indicator be final.
        FrameLayout frameLayout = new FrameLayout(context);
        addView(frameLayout);
        tabContainer = new LinearLayout(context);
        frameLayout.addView(tabContainer);
        indicator = new ImageView(context);
        frameLayout.addView(indicator);
    }

    /**
     * Sets the indicator's left margin in the FrameLayout: it takes the selected tab's left edge
     * relative to the row, then shifts it so the indicator is centred on the tab.
     */
    private void updateIndicatorPosition() {
        if (selectedIndex >= 0 && selectedIndex < tabViews.size()) {
            TextView selectedTab = getTabView(selectedIndex);
            int indicatorX = 0;
            // In fixed mode each TextView sits inside a wrapper, so its getLeft is relative to the
            // wrapper; screen positions are used instead.
            if (fixedMode) {
                final int[] position = new int[2];
                selectedTab.getLocationOnScreen(position);
                indicatorX = position[0];
                // When the screen x reads 0, the left edge is computed from equal slots:
                // fixedWidth 1080 and 4 tabs give 270-wide slots, so tab 2 with natural width 100
                // starts at 135 + 540 - 50 = 625; measure(0, 0) uses unspecified specs to get that
                // natural width.
                if (indicatorX == 0) {
                    int tabWidth = fixedWidth / tabViews.size();
                    int halfTabWidth = tabWidth / 2;
                    selectedTab.measure(0, 0);
                    indicatorX = halfTabWidth + selectedIndex * tabWidth - selectedTab.getMeasuredWidth() / 2;
                } else {
                    // The margin is inside the row, so the row's own screen x is taken off.
                    tabContainer.getLocationOnScreen(position);
                    indicatorX -= position[0];
                }
            } else {
                indicatorX = selectedTab.getLeft();
            }
            int selectedWidth = selectedTab.getRight() - selectedTab.getLeft();
            // A tab at 200 that is 120 wide, with a 40 px indicator, gives 200 + (120 - 40) / 2 =
            // 240.
            indicatorX = indicatorX + (selectedWidth - indicatorWidth) / 2;
            LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
            layoutParams.leftMargin = indicatorX;
            indicator.setLayoutParams(layoutParams);
        }
    }

    /**
     * Moves the indicator, then smoothly scrolls so the tab's centre meets the middle of this
     * view: a tab at 600, 100 wide, in a 400-wide view gives 600 - 200 + 50 = 450.
     */
    private void scrollToTab(int tabPosition) {
        if (tabPosition >= 0 && tabPosition < tabViews.size()) {
            updateIndicatorPosition();
            int offsetX = tabViews.get(tabPosition).getLeft() - getCenterOffset();
            offsetX = offsetX + getChildWidth(tabViews.get(tabPosition)) / 2;
            smoothScrollTo(offsetX, 0);
        }
    }

    /**
     * Stores the index and tells the listener before restyling; an index that no tab carries
     * leaves every tab in the default style and scrolls nowhere, but the listener is still called.
     */
    private void selectTab(int index) {
        if (tabViews == null) return;
        selectedIndex = index;
        if (tabListener != null) {
            tabListener.onTabSelected(index);
        }
        for (int i = 0; i < tabViews.size(); ++i) {
            TextView view = tabViews.get(i);
            // The tag is the index set in buildTabs, so it equals the list position.
            if (Integer.parseInt(tabViews.get(i).getTag().toString()) == index) {
                view.setBackgroundResource(textBgSelectResId);
                view.setTextColor(textColorSelect);
                // A selected size of 0 or less falls back to the normal text size.
                float size = textSizeSel > 0 ? textSizeSel : textSize;
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                scrollToTab(i);
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tabViews.get(i).setBackgroundResource(textBgDefResId);
                tabViews.get(i).setTextColor(textColorDef);
            }
        }
    }

    /**
     * Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
     */
    private static int dpToPx(final Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Computed once, on the first call that sees a nonzero width, and reused after that.
     */
    private int getCenterOffset() {
        if (halfLayoutWidth == 0) {
            halfLayoutWidth = getLayoutWidth() / 2;
        }
        return halfLayoutWidth;
    }

    /**
     * While the view has no bounds this stays 0 and is read again on the next call.
     */
    private int getLayoutWidth() {
        if (layoutWidth == 0) {
            layoutWidth = getRight() - getLeft();
        }
        return layoutWidth;
    }

    private int getChildWidth(final View child) {
        return child.getRight() - child.getLeft();
    }

    /**
     * Applies the drawable and the current indicatorWidth and indicatorHeight, pinned to the
     * bottom of the FrameLayout over the tab row.
     */
    private void setupIndicator() {
        // Without an indicator resource the indicator is plain red.
        if (indicatorBgResId != 0) {
            indicator.setImageResource(indicatorBgResId);
        } else {
            indicator.setImageDrawable(new ColorDrawable(Color.RED));
        }
        LayoutParams indicatorParams = (LayoutParams) indicator.getLayoutParams();
        indicatorParams.width = indicatorWidth;
        indicatorParams.height = indicatorHeight;
        indicatorParams.gravity = Gravity.BOTTOM;
        indicator.setLayoutParams(indicatorParams);
    }

    /**
     * Replaces every tab with fresh views styled from the current fields and selectedIndex; a null
     * or empty title list leaves the existing tabs untouched.
     */
    private void buildTabs() {
        if (titles != null && titles.size() != 0) {
            tabViews = new ArrayList<>();
            tabContainer.removeAllViews();
            TextView tv;
            for (int i = 0; i < titles.size(); ++i) {
                tv = new TextView(getContext());
                LinearLayout view = null;
                // Each TextView is wrapped in a centring LinearLayout whose width is an equal
                // share of fixedWidth, e.g. 1080 over 4 titles gives 270; with fixedWidth 0 the
                // wrapper fits its content.
                if (fixedMode) {
                    view = new LinearLayout(getContext());
                    view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (fixedWidth > 0) {
                        params.width = fixedWidth / titles.size();
                    }
                    view.addView(tv);
                    tabContainer.addView(view, params);
                } else {
                    tabContainer.addView(tv);
                }
                tv.setGravity(tabGravity);
                float size;
                if (i == selectedIndex) {
                    tv.setBackgroundResource(textBgSelectResId);
                    tv.setTextColor(textColorSelect);
                    size = textSizeSel > 0 ? textSizeSel : textSize;
                } else {
                    tv.setBackgroundResource(textBgDefResId);
                    tv.setTextColor(textColorDef);
                    size = textSize;
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                final CharSequence text = titles.get(i);
                tv.setTag(i);
                tv.setText(text);
                // With a bound pager the tap only changes the page, and PagerListener then calls
                // selectTab; without one the tab is selected directly.
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt(v.getTag().toString());
                        if (getViewPager(ImgTabLayout.this) != null) {
                            getViewPager(ImgTabLayout.this).setCurrentItem(index);
                        } else {
                            selectTabOf(ImgTabLayout.this, index);
                        }
                    }
                });
                int width = LayoutParams.WRAP_CONTENT;
                if (viewWidth > 0) {
                    width = viewWidth;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Inner margins apply only outside fixed mode, where the tabs sit directly in the
                // row.
                if (!fixedMode) {
                    params.rightMargin = innerRightMargin;
                    params.leftMargin = innerLeftMargin;
                }
                int h = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (viewHeight > 0) {
                    h = viewHeight;
                }
                params.height = h;
                tv.setLayoutParams(params);
                tabViews.add(tv);
            }
            setupIndicator();
            // The message makes TabHandler run scrollToTab for the selection on a later looper
            // turn, after this call has returned.
            handler.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * Called only from setupWithViewPager; unlike setTabs it keeps the selectedIndex the pager set
     * and does not call selectTab, so the listener is not told.
     */
    private void setTitles(final List<CharSequence> titles) {
        if (!(titles == null || titles.size() == 0)) {
            this.titles = titles;
            buildTabs();
        }
    }

    public void setInnerLeftMargin(int innerLeftMargin) {
        this.innerLeftMargin = innerLeftMargin;
    }

    public void setInnerRightMargin(int innerRightMargin) {
        this.innerRightMargin = innerRightMargin;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.tabListener = onTabSelectedListener;
    }

    /**
     * Out-of-range positions fall back to 0: three titles with position 5 select tab 0. tabCount
     * is not changed here.
     */
    public void setTabs(final List<CharSequence> titles, int selectedPosition) {
        if (!(titles == null || titles.size() == 0)) {
            this.titles = titles;
            if (selectedPosition >= 0 && selectedPosition < titles.size()) {
                selectedIndex = selectedPosition;
            } else {
                selectedIndex = 0;
            }
            buildTabs();
            selectTab(selectedIndex);
        }
    }

    public void setTabGravity(int tabGravity) {
        this.tabGravity = tabGravity;
    }

    /**
     * In pixels, since tabs apply it with COMPLEX_UNIT_PX; it reaches the tabs at the next
     * buildTabs or selectTab.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextSizeSel(float textSizeSel) {
        this.textSizeSel = textSizeSel;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * A null pager is ignored and any earlier binding stays in place.
     */
    public void setupWithViewPager(@Nullable final ViewPager pager) {
        if (pager != null) {
            // One PagerListener instance is reused, with its state reset on each binding, and it
            // leaves the pager bound before.
            if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
            viewPager = pager;
            if (pageListener == null) pageListener = new PagerListener(this);
            pageListener.reset();
            pager.addOnPageChangeListener(pageListener);
            // The pager's current page becomes the selection before the tabs are built, so
            // buildTabs styles it as selected.
            selectedIndex = pager.getCurrentItem();
            final PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                // tabCount bounds which pages PagerListener passes on to selectTab; with no
                // adapter it is 0 and no page change selects a tab. An adapter with 0 pages keeps
                // the old tabs, because setTitles ignores an empty list.
                tabCount = adapter.getCount();
                List<CharSequence> titles = new ArrayList<>();
                for (int i = 0; i < tabCount; ++i) {
                    titles.add(adapter.getPageTitle(i));
                }
                setTitles(titles);
            } else {
                tabCount = 0;
            }
        }
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setTextBgDefResId(int textBgDefResId) {
        this.textBgDefResId = textBgDefResId;
    }

    public void setTextBgSelectResId(int textBgSelectResId) {
        this.textBgSelectResId = textBgSelectResId;
    }

    public void setTextColorDef(int textColorDef) {
        this.textColorDef = textColorDef;
    }

    public void setTextColorSelect(int textColorSelect) {
        this.textColorSelect = textColorSelect;
    }

    public void setTextColorSelectRes(int textColorSelectId) {
        this.textColorSelect = getResources().getColor(textColorSelectId);
    }

    public void setTextColorDefRes(int textColorDefId) {
        this.textColorDef = getResources().getColor(textColorDefId);
    }

    //--- getters
    public View getIndicator() {
        return indicator;
    }

    public LinearLayout getTabContainer() {
        return tabContainer;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTabCount() {
        return tabCount;
    }

    /**
     * A negative index reaches List.get, which throws IndexOutOfBoundsException.
     */
    public TextView getTabView(int idx) {
        if (tabViews == null || idx >= tabViews.size())
            throw new RuntimeException("mViewsList == null || position >= mViewsList.size()");
        return tabViews.get(idx);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Takes effect at the next buildTabs; width is the total shared evenly by the tabs, and 0
     * leaves each wrapper at its content width.
     */
    public void setFixedMode(boolean fixedMode, int width) {
        this.fixedMode = fixedMode;
        this.fixedWidth = width;
    }

    /**
     * With a pager the change goes through it and PagerListener does the selecting; otherwise the
     * tab is selected at once.
     */
    public void setCurrentTab(int current) {
        if (viewPager != null)
            viewPager.setCurrentItem(current);
        else
            selectTab(current);
    }

    public void setIndicatorBgResId(int indicatorResId) {
        this.indicatorBgResId = indicatorResId;
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    /**
     * The null initialiser runs before the constructor body, which then assigns the TabHandler.
     */
    private Handler handler = null;

    /**
     * Set only by setupWithViewPager.
     */
    private int tabCount;

    /**
     * Holds both references weakly so a queued message does not keep the layout or its context
     * alive; a message arriving after either is gone is dropped.
     */
    public static class TabHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final WeakReference<ImgTabLayout> layoutRef;

        public TabHandler(Context ctx, ImgTabLayout layout) {
            this.contextRef = new WeakReference<>(ctx);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            ImgTabLayout tabLayout = layoutRef.get();
            if (context != null && tabLayout != null) {
                if (msg.what == 0)
                    scrollToTabOf(tabLayout, selectedIndexOf(tabLayout));
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Static accessors through which the click listener, TabHandler and PagerListener reach the
     * layout's private state.
     */
    public static ViewPager getViewPager(final ImgTabLayout layout) {
        return layout.viewPager;
    }

    public static void selectTabOf(final ImgTabLayout layout, int position) {
        layout.selectTab(position);
    }

    public static int selectedIndexOf(final ImgTabLayout layout) {
        return layout.selectedIndex;
    }

    public static void scrollToTabOf(final ImgTabLayout layout, int position) {
        layout.scrollToTab(position);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * Keeps only a weak reference to the layout; setupWithViewPager reuses one instance and resets
     * its state on each binding.
     */
    public static class PagerListener implements ViewPager.OnPageChangeListener {
        private final WeakReference<ImgTabLayout> layoutRef;
        private int previousState;
        private int scrollState;

        public PagerListener(ImgTabLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        public void reset() {
            scrollState = ViewPager.SCROLL_STATE_IDLE;
            previousState = ViewPager.SCROLL_STATE_IDLE;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Keeps the last two scroll states the pager reported.
            previousState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ImgTabLayout layout = layoutRef.get();
            if (layout != null) {
                // A position that is already selected is not selected again, so the tab listener
                // is not called twice for it; positions at or beyond tabCount are ignored.
                if (layout.getSelectedIndex() != position) {
                    if (position < layout.getTabCount()) {
                        selectTabOf(layout, position);
                    }
                }
            }
        }
    }
}
