package com.galmedex.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * Moves nothing itself. Vertical drags on it are offered to its nested scrolling parent, and
 * vertical nested scrolls from its children are relayed upward too.
 */
public class NestedLinearLayout extends LinearLayout implements NestedScrollingChild, NestedScrollingParent {
    private final NestedScrollingChildHelper nestedChildHelper;
    private final NestedScrollingParentHelper nestedParentHelper;
    /**
     * Reused out-parameters for the nested calls in onTouchEvent, so no array is allocated per
     * move.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private VelocityTracker velocityTracker;
    private final float touchSlop;
    private final float maximumFlingVelocity;
    private final float minimumFlingVelocity;
    private boolean isBeingDragged;
    private int lastMotionY;
    private int activePointerId;
    private static final int INVALID_POINTER = -1;

    /**
     * Hands a vertical fling to the nested scrolling parent unless it consumes the pre-fling.
     */
    private void flingWithVelocity(final int velocity) {
        // Reports the fling as consumed by this view, which has no scrolling of its own.
        if (!dispatchNestedPreFling(0, velocity))
            dispatchNestedFling(0, velocity, true);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // The replacement is always pointer index 0 or 1, whichever is not lifting. Its y
            // becomes the new drag baseline, and tracker history is cleared so velocity is not
            // mixed across pointers.
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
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
        // Ancestors fill consumed, and this view takes no share of the scroll itself.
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
        // Starting its own nested scroll gives the relayed dispatch calls a parent. Without one
        // they return false and do nothing.
        this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    /**
     * Accepts only nested scrolls along the vertical axis.
     */
    @Override
    public boolean onStartNestedScroll(final @NonNull View child, final @NonNull View target, final int axes) {
        // Horizontal-only nested scrolls are refused and never relayed.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Ends the nested scroll both as a parent and as a child.
     */
    @Override
    public void onStopNestedScroll(final @NonNull View target) {
        this.nestedParentHelper.onStopNestedScroll(target);
        this.stopNestedScroll();
    }

    public NestedLinearLayout(final Context context) {
        this(context, null);
    }

    public NestedLinearLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        this.nestedChildHelper = new NestedScrollingChildHelper(this);
        this.nestedParentHelper = new NestedScrollingParentHelper(this);
        // The helper must exist before this call, since the overridden setter delegates to it.
        setNestedScrollingEnabled(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        maximumFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        minimumFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Aborts any ongoing scrolling.
     */
    private void endDrag() {
        isBeingDragged = false;
        recycleVelocityTracker();
        stopNestedScroll();
    }

    /**
     * Recycles the velocity tracker.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        // A child claiming the gesture ends velocity tracking here. initVelocityTracker obtains a
        // new tracker on the next touch event.
        if (disallowIntercept) {
            recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Offsets are applied to this copy, leaving the caller's event unchanged. The velocity
        // tracker still receives the original coordinates.
        MotionEvent vtev = MotionEvent.obtain(ev);
        // Called first so every branch below has a tracker, even after
        // requestDisallowInterceptTouchEvent recycled it.
        initVelocityTracker();
        switch (vtev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker.addMovement(ev);
                lastMotionY = (int) vtev.getY();
                activePointerId = vtev.getPointerId(0);
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int actionIndex = vtev.getActionIndex();
                lastMotionY = (int) vtev.getY(actionIndex);
                activePointerId = vtev.getPointerId(actionIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = vtev.findPointerIndex(activePointerId);
                // The active pointer is not in this event, so the move is ignored.
                if (activePointerIndex == -1) {
                    break;
                }
                final int y = (int) vtev.getY(activePointerIndex);
                // Positive when the finger moves up.
                int deltaY = lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                }
                // Slop is judged on the movement left after the pre-scroll share is removed, the
                // same delta it is taken off.
                if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isBeingDragged = true;
                    // The slop is taken off the first step so the content does not jump. A 30 px
                    // move with 24 px slop dispatches 6.
                    deltaY = deltaY > 0 ? deltaY - (int) touchSlop : deltaY + (int) touchSlop;
                }
                if (isBeingDragged) {
                    velocityTracker.addMovement(ev);
                    // Compensates for this view moving in the window during the pre-scroll, so the
                    // next delta is measured in the same frame.
                    lastMotionY = y - scrollOffset[1];
                    if (dispatchNestedScroll(0, 0, 0, deltaY, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        vtev.offsetLocation(0, scrollOffset[1]);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(vtev);
                // Rereads the baseline from whichever pointer is active after a possible switch.
                lastMotionY = (int) vtev.getY(vtev.findPointerIndex(activePointerId));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at the maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                    if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                        // Negated to match deltaY's sign: an upward finger has negative velocity
                        // but scrolls content forward.
                        flingWithVelocity(-initialVelocity);
                    }
                }
                activePointerId = INVALID_POINTER;
                endDrag();
                break;
        }
        vtev.recycle();
        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }
}
