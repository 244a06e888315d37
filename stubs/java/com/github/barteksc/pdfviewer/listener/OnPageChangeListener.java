// Stand-in for the PDF renderer library (not the real one): told when the current page changes.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
