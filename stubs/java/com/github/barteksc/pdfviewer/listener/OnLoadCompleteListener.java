// Stand-in for the PDF renderer library (not the real one): told when a document has been opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
