/*
 * Leading-margin span that reserves room for a filled circle on every line and draws the circle
 * only on the first line of its range. The margin is gap, diameter, gap, and the circle is centred
 * right after the first gap, so wrapped lines line up with the first line's text.
 */
package com.pelnerel.elearning.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet drawn after an indent: the indent, the dot (2 * radius) and the same gap again before
 * the text. A color of 0 draws the dot in the text color.
 */
public class IndentedBulletSpan implements LeadingMarginSpan {
    private final int mBulletRadius;
    private final int mGapWidth;
    private final int mColor;

    public IndentedBulletSpan(int bulletRadius, int gapWidth, int color) {
        this.mBulletRadius = bulletRadius;
        this.mGapWidth = gapWidth;
        this.mColor = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Radius 4 and gap 8 give 8 + 8 + 8 = 24 on every line, first or not.
        return 2 * mGapWidth + 2 * mBulletRadius;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // only the first line of the item gets the dot
        if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) return;
        Paint.Style oldStyle = paint.getStyle();
        int oldColor = paint.getColor();
        if (mColor != 0) paint.setColor(mColor);
        paint.setStyle(Paint.Style.FILL);
        // dir is -1 for right-to-left text, so the dot moves left of x instead; with x 0, gap 8
        // and radius 4 the centre is at 12.
        float cx = x + dir * (mGapWidth + mBulletRadius);
        // Centred vertically on the line box, not on the baseline.
        float cy = (top + bottom) / 2f;
        canvas.drawCircle(cx, cy, mBulletRadius, paint);
        // The same Paint draws the text afterwards, so its color and style are put back.
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
