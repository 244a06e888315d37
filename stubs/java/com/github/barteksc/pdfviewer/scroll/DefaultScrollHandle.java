// Stand-in for the PDF renderer library (not the real one): the page indicator of a PDFView; draws
// "page / count" at the view's right edge.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Unlike the library's scroll handle, this one is no view and cannot be dragged, and PDFView only
 * paints its label.
 */
public class DefaultScrollHandle {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public DefaultScrollHandle(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(14 * mDensity);
        mPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /** Draws the 1-based page label; white on a night-mode page, dark grey otherwise. */
    public void draw(Canvas canvas, int page, int pageCount, boolean nightMode) {
        if (pageCount <= 0) {
            return;
        }
        mPaint.setColor(nightMode ? Color.WHITE : Color.DKGRAY);
        float margin = 12 * mDensity;
        canvas.drawText((page + 1) + " / " + pageCount, canvas.getWidth() - margin, canvas.getHeight() / 2f, mPaint);
    }
}
