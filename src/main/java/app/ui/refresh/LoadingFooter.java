/*
 * Draws a refresh component that shows three dots bobbing on staggered timers while animating, or
 * a centred grey label after setNoMoreData(true). The animation is driven by dispatchDraw itself.
 * onStartAnimator records the start time and sets animating, and each draw computes dot positions
 * from the clock and posts another invalidate. onFinish clears the flag, which ends the loop. Dot
 * colours come from accentColors, and normalColor is put on the paint when idle.
 */
package app.ui.refresh;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.galmedex.tattooprint.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Footer that draws three bouncing dots while animating, or a centred "no more data" label once
 * setNoMoreData(true) has been called.
 */
public final class LoadingFooter extends SimpleComponent implements RefreshHeader, RefreshFooter {

    // 间隔
    private final float gap;
    // 文字宽度 （没有更多数据）
    private final float textWidth;
    private final Paint paint;
    private boolean noMoreData;
    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setMinimumHeight((int) getResources().getDimension(R.dimen.dp_60));
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        mSpinnerStyle = SpinnerStyle.Translate;
        gap = getResources().getDimension(R.dimen.dp_2);
        paint.setTextSize(getResources().getDimension(R.dimen.sp_14));
        // The label width is measured once at the sp_14 size so dispatchDraw can centre it without
        // measuring on every frame.
        textWidth = paint.measureText(getContext().getString(R.string.common_no_more_data));
    }

    private int normalColor = 0xffeeeeee;
    private boolean normalColorSet;

    /**
     * 设置主要的颜色
     */
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // Each flag is reset to false afterwards, so colours taken here never block a later call;
        // only a direct setAccentColor or setNormalColor call leaves its flag set, and that colour
        // then takes priority. With one colour, the normal colour becomes 60%-opaque white (0x99)
        // laid over it.
        if (!accentColorSet && colors.length > 1) {
            setAccentColor(colors[0]);
            accentColorSet = false;
        }
        if (!normalColorSet) {
            if (colors.length > 1) {
                setNormalColor(colors[1]);
            } else if (colors.length > 0) {
                setNormalColor(ColorUtils.compositeColors(0x99ffffff, colors[0]));
            }
            normalColorSet = false;
        }
    }

    /**
     * 设置没有更多数据
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // This does not invalidate the view, so the label appears on the next draw.
        this.noMoreData = noMoreData;
        return true;
    }

    /**
     * 绘制视图
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (noMoreData) {
            paint.setColor(0xff898989);
            canvas.drawText(getContext().getString(R.string.common_no_more_data), (width - textWidth) / 2, (height - paint.getTextSize()) / 2, paint);
        } else {
            float radius = Math.min(width, height);
            // For a 1080 x 180 view with a 6-pixel gap: radius is (180 - 12) / 7 = 24, the dots
            // have radius 8 and are spaced 54 apart, and offsetX is 486, which puts the middle dot
            // at 540, the centre.
            radius = (radius - gap * 2) / 7;
            float drawRadius = radius * 2;
            float offsetX = width / 2f - (gap + drawRadius);
            float offsetY = height / 2f;
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                // Each dot starts 120 ms after the previous one; t cycles from 0 to 1 every 750 ms
                // and stays 0 until the dot's delay has passed.
                long d = (currentTime - animationStartTime - (1 + i) * 120);
                float t = (d < 0 ? 0 : (d % 750) / 750f);
                t = interpolator.getInterpolation(t);
                canvas.save();
                // The eased t moves the dot from 10 pixels above centre at t = 0 to 3 above just
                // before 0.5, then from 3 below to nearly 10 below as t nears 1, before it snaps
                // back.
                canvas.translate(offsetX + i * drawRadius + i * gap, t < 0.5f ? offsetY - 10 * (1 - t * 2 * 0.7f) : offsetY + 10 * ((t * 2 * 0.7f) - 0.4f));
                // With the default single colour, every dot gets the same accent.
                paint.setColor(accentColors[i % accentColors.length]);
                canvas.drawCircle(0, 0, radius / 3, paint);
                canvas.restore();
            }
        }
        // Keeps requesting new frames until onFinish() clears animating.
        if (animating) {
            postInvalidate();
        }
    }

    private int[] accentColors = new int[]{Color.BLACK};
    private boolean accentColorSet;

    /**
     * 设置强调色
     */
    public LoadingFooter setAccentColor(@ColorInt int accentColor) {
        accentColors = new int[]{accentColor};
        accentColorSet = true;
        if (animating) {
            paint.setColor(accentColor);
        }
        return this;
    }

    private long animationStartTime = 0;
    private boolean animating = false;

    /**
     * 停止动画
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        animating = false;
        animationStartTime = 0;
        paint.setColor(normalColor);
        return 0;
    }

    /**
     * 开始动画
     */
    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        // The guard keeps repeated calls from restarting the timer; invalidate starts the draw
        // loop that dispatchDraw then continues.
        if (animating) return;
        invalidate();
        animating = true;
        animationStartTime = System.currentTimeMillis();
    }

    /**
     * 设置正常颜色
     */
    public LoadingFooter setNormalColor(@ColorInt int normalColor) {
        this.normalColor = normalColor;
        normalColorSet = true;
        // While animating, the paint colour is set again for every dot, so the normal colour goes
        // on the paint only when idle.
        if (!animating) {
            paint.setColor(normalColor);
        }
        return this;
    }

    public LoadingFooter setFooterStyle(SpinnerStyle footerStyle) {
        this.mSpinnerStyle = footerStyle;
        return this;
    }
}
