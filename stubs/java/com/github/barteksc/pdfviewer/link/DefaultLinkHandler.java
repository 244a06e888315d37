// Stand-in for the PDF renderer library (not the real one): the link handler of a PDFView. The stand-in
// reads no link annotations, so it only keeps the view it belongs to.
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultLinkHandler {
    private final PDFView pdfView;

    public DefaultLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }
}
