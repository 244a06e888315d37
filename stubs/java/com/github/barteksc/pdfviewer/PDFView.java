// Stand-in for the PDF renderer library (not the real one): opens a PDF file, counts its pages from the
// page objects in its text (and in its compressed streams), keeps the current page, changes it by
// swipe and tells the listeners. It renders no page content: onDraw paints the page
// background and the scroll handle's page label.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    // a page object's dictionary entry; "/Type /Pages" (the page tree) does not count
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");

    private int mPageCount;
    private int mCurrentPage;
    private boolean mEnableSwipe = true;
    private boolean mSwipeHorizontal;
    private boolean mNightMode;
    private OnPageChangeListener mOnPageChangeListener;
    private DefaultScrollHandle mScrollHandle;
    private float mDownX, mDownY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return mPageCount;
    }

    /** Makes page (0-based, clamped to the document) the current one. */
    private void showPage(int page) {
        if (mPageCount == 0) {
            return;
        }
        int target = Math.max(0, Math.min(page, mPageCount - 1));
        if (target != mCurrentPage) {
            mCurrentPage = target;
            invalidate();
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableSwipe || mPageCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float delta = mSwipeHorizontal ? event.getX() - mDownX : event.getY() - mDownY;
            float threshold = 48 * getResources().getDisplayMetrics().density;
            if (delta < -threshold) {
                showPage(mCurrentPage + 1);
            } else if (delta > threshold) {
                showPage(mCurrentPage - 1);
            } else {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mNightMode ? Color.BLACK : Color.WHITE);
        if (mScrollHandle != null) {
            mScrollHandle.draw(canvas, mCurrentPage, mPageCount, mNightMode);
        }
    }

    /** Counts the page objects of a PDF file; IOException if it is no PDF or has no page. */
    static int countPages(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.substring(0, Math.min(1024, text.length())).contains("%PDF-")) {
            throw new IOException("Not a PDF file: " + file);
        }
        int count = count(text);
        if (count == 0) {
            // page objects may sit in compressed object streams
            Matcher stream = STREAM.matcher(text);
            while (stream.find()) {
                int end = text.indexOf("endstream", stream.end());
                if (end < 0) {
                    break;
                }
                count += count(inflate(bytes, stream.end(), end - stream.end()));
            }
        }
        if (count == 0) {
            throw new IOException("No pages in PDF file: " + file);
        }
        return count;
    }

    private static int count(String text) {
        Matcher matcher = PAGE.matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static String inflate(byte[] bytes, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // not a Flate stream (an image or another filter): it holds no page objects we can read
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage;
        private boolean mEnableSwipe = true;
        private boolean mSwipeHorizontal;
        private boolean mNightMode;
        private OnPageChangeListener mPageChange;
        private OnPageErrorListener mPageError;
        private DefaultScrollHandle mHandle;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            mEnableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            mSwipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            mNightMode = nightMode;
            return this;
        }

        // page layout options: the stand-in draws no page content, so they change nothing
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mPageChange = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            mPageError = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            mHandle = scrollHandle;
            return this;
        }

        // the stand-in reads no links, so the link handler has nothing to handle
        public Configurator linkHandler(DefaultLinkHandler linkHandler) {
            return this;
        }

        /** Opens the file; on success shows the default page and tells the listeners. */
        public void load() {
            PDFView.this.mEnableSwipe = mEnableSwipe;
            PDFView.this.mSwipeHorizontal = mSwipeHorizontal;
            PDFView.this.mNightMode = mNightMode;
            PDFView.this.mOnPageChangeListener = mPageChange;
            PDFView.this.mScrollHandle = mHandle;
            try {
                // The file is read and its pages counted on the calling thread, so the listeners
                // below have already run when load returns, whereas the library decodes the
                // document in the background.
                mPageCount = countPages(mFile);
            } catch (IOException e) {
                mPageCount = 0;
                mCurrentPage = 0;
                invalidate();
                if (mPageError != null) {
                    // A document that cannot be opened is reported to onPageError here, with the
                    // default page as its page, while the library reports it to a separate
                    // OnErrorListener that this stub lacks.
                    mPageError.onPageError(mDefaultPage, e);
                } else {
                    Log.e(TAG, "Cannot load " + mFile, e);
                }
                return;
            }
            mCurrentPage = Math.max(0, Math.min(mDefaultPage, mPageCount - 1));
            invalidate();
            if (mPageChange != null) {
                mPageChange.onPageChanged(mCurrentPage, mPageCount);
            }
        }
    }
}
