// Stand-in for the PDF renderer library (not the real one): the link handler of a PDFView. The stand-in
// reads no link annotations, so it keeps nothing of the view it is made for.
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultLinkHandler {
    public DefaultLinkHandler(PDFView pdfView) {
    }
}
