// Stand-in for the PDF renderer library (not the real one): told when a page (or, in the stand-in, the
// document holding it) cannot be shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
