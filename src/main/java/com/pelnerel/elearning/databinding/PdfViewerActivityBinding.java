/*
 * Gives the PDF chapter screen's viewer, toolbar and completion button, each found once at
 * construction.
 */
package com.pelnerel.elearning.databinding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.bindings.LayoutBinding;

/**
 * Binding of R.layout.activity_pdf_viewer: the PDF chapter screen.
 */
public class PdfViewerActivityBinding extends LayoutBinding {
    public final PDFView pdfView;
    public final Toolbar toolbar;
    public final Button completeButton;

    /**
     * The PDFView is only located here; loading a document is left to the caller. A missing id
     * makes find throw IllegalStateException.
     */
    public PdfViewerActivityBinding(DataBindingComponent component, View root) {
        super(component, root);
        pdfView = find(root, R.id.pdfView);
        toolbar = find(root, R.id.toolbar);
        completeButton = find(root, R.id.completeButton);
    }
}
