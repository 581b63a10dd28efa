/*
 * Draws a diagonal band across the top-right corner with text rotated along it, using a fixed red
 * paint and white 14sp text. The band shape is rebuilt on each draw from the view's current size.
 */
package com.galmedex.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A band across the top-right corner with a short text on it.
 */
public final class SlantedTextView extends View {

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The band width is a third of the shorter side; for a 90 by 60 view the thickness is 20,
        // so the band runs from x 50 to 70 on the top edge down to y 20 to 40 on the right edge.
        float thickness = Math.min(w, h) / 3f;
        band.reset();
        band.moveTo(w - thickness * 2, 0);
        band.lineTo(w - thickness, 0);
        band.lineTo(w, thickness);
        band.lineTo(w, thickness * 2);
        band.close();
        canvas.drawPath(band, bandPaint);
        canvas.save();
        float cx = w - thickness * 0.75f;
        float cy = thickness * 0.75f;
        // (cx, cy) lies midway between the band's two edges, so rotating 45 degrees about it lays
        // the text along the band; the y offset centres the glyphs on that point, because ascent
        // is negative.
        canvas.rotate(45, cx, cy);
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restore();
    }
}
