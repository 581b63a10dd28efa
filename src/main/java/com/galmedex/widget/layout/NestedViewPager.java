package com.galmedex.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages horizontally on its own and relays vertical nested scrolls from its pages to its own
 * nested scrolling parent.
 */
public class NestedViewPager extends ViewPager implements NestedScrollingParent, NestedScrollingChild {

    /**
     * Field initialisers run after ViewPager's constructor and before this class's constructor
     * body. Both helpers therefore exist when the body's setNestedScrollingEnabled(true) runs,
     * but not when View's constructor calls it.
     */
    private final NestedScrollingParentHelper nestedParentHelper = new NestedScrollingParentHelper(this);
    private final NestedScrollingChildHelper nestedChildHelper = new NestedScrollingChildHelper(this);

    /**
     * Return:
     * {@link ViewCompat#SCROLL_AXIS_HORIZONTAL} and/or
     * {@link ViewCompat#SCROLL_AXIS_VERTICAL}.
     */
    @Override
    public int getNestedScrollAxes() {
        return this.nestedParentHelper.getNestedScrollAxes();
    }

    /**
     * Passes a child's fling on to this view's own nested scrolling parent.
     */
    @Override
    public boolean onNestedFling(final @NonNull View target, final float velocityX, final float velocityY, final boolean consumed) {
        // Relayed unchanged, so whether the fling counts as consumed is decided further up.
        return this.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Passes a child's pre-fling on to this view's own nested scrolling parent.
     */
    @Override
    public boolean onNestedPreFling(final @NonNull View target, final float velocityX, final float velocityY) {
        return this.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Passes a child's pre-scroll on to this view's own nested scrolling parent.
     */
    @Override
    public void onNestedPreScroll(final @NonNull View target, final int dx, final int dy, final @NonNull int[] consumed) {
        // Ancestors fill consumed. The pager takes no share of a vertical scroll itself.
        this.dispatchNestedPreScroll(dx, dy, consumed, null);
    }

    /**
     * Passes a child's scroll on to this view's own nested scrolling parent.
     */
    @Override
    public void onNestedScroll(final @NonNull View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed) {
        this.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    /**
     * Records the accepted nested scroll and starts a vertical nested scroll of this view.
     */
    @Override
    public void onNestedScrollAccepted(final @NonNull View child, final @NonNull View target, final int axes) {
        this.nestedParentHelper.onNestedScrollAccepted(child, target, axes);
        // Starting a vertical nested scroll here gives the relayed dispatch calls a parent.
        // Without one they return false and nothing moves.
        this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    /**
     * Accepts only nested scrolls along the vertical axis.
     */
    @Override
    public boolean onStartNestedScroll(final @NonNull View child, final @NonNull View target, final int axes) {
        // Horizontal-only nested scrolls are refused and never relayed, leaving horizontal
        // movement to the pager's own paging.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Ends the nested scroll both as a parent and as a child.
     */
    @Override
    public void onStopNestedScroll(final @NonNull View target) {
        this.nestedParentHelper.onStopNestedScroll(target);
        // Clears the parent record first, then ends this view's own nested scroll, mirroring the
        // order of acceptance.
        this.stopNestedScroll();
    }

    public NestedViewPager(final @NonNull Context context) {
        this(context, null);
    }

    public NestedViewPager(final @NonNull Context context, final @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Enabled by default so relaying works without extra setup.
        setNestedScrollingEnabled(true);
    }

    /**
     * Enables or disables nested scrolling for this view.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // View's constructor calls this for the nestedScrollingEnabled attribute, before the
        // helper exists; the constructor body enables it afterwards.
        if (this.nestedChildHelper != null) {
            this.nestedChildHelper.setNestedScrollingEnabled(enabled);
        }
    }

    /**
     * Return:
     * {@code true} if nested scrolling is enabled for this view.
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedChildHelper.isNestedScrollingEnabled();
    }

    /**
     * Called on the start of a nested scroll.
     * <p>
     * Params:
     * {@code axes}     Flags consisting of a combination of
     * {@link ViewCompat#SCROLL_AXIS_HORIZONTAL} and/or
     * {@link ViewCompat#SCROLL_AXIS_VERTICAL}.
     * Return:
     * {@code true} if a cooperating parent is found.
     */
    @Override
    public boolean startNestedScroll(final int axes) {
        return this.nestedChildHelper.startNestedScroll(axes);
    }

    /**
     * Called on the end of a nested scroll.
     */
    @Override
    public void stopNestedScroll() {
        this.nestedChildHelper.stopNestedScroll();
    }

    /**
     * Return:
     * {@code true} if this view has a nested scrolling parent.
     */
    @Override
    public boolean hasNestedScrollingParent() {
        return this.nestedChildHelper.hasNestedScrollingParent();
    }

    /**
     * Dispatches one step of a nested scroll in progress.
     * <p>
     * Params:
     * {@code offsetInWindow}   A length of 2, where the vertical offset of {@code offsetInWindow[1]}
     * after the movement and adjustments is appended.
     * Return:
     * {@code true} if the event was dispatched.
     */
    @Override
    public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int[] offsetInWindow) {
        return this.nestedChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Nested pre-scroll. Dispatched by a nested scrolling child before it scrolls.
     * <p>
     * Params:
     * {@code consumed} Receives the amount of scroll which was consumed by its ancestors.
     * {@code offsetInWindow}   A length of 2, where the vertical offset of {@code offsetInWindow[1]}
     * after the movement and adjustments is appended.
     * Return:
     * {@code true} if the parent consumed some or all of the scroll delta.
     */
    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
        return this.nestedChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * Dispatches a fling to a nested scrolling parent.
     */
    @Override
    public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
        return this.nestedChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Nested pre-fling. Dispatched by a nested scrolling child before the view will fling.
     */
    @Override
    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        return this.nestedChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
