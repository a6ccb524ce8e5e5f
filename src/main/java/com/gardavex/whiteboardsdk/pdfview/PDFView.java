/*
 * Opens a PDF through PdfiumCore, renders its first page once into an ARGB bitmap, and onDraw
 * stretches that bitmap over the whole view. fromFile returns a Configurator whose load() calls
 * the private load. That method first recycles the previous document and bitmap, so the view holds
 * at most one of each. The native document stays open until recycle or the next load.
 */
package com.gardavex.whiteboardsdk.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gardavex.whiteboardsdk.pdfview.source.DocumentSource;
import com.gardavex.whiteboardsdk.pdfview.source.FileSource;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;

/**
 * Shows the first page of a PDF document, scaled to the view. Each page of a course document is
 * its own PDF file, so one page is all it needs to show.
 */
public class PDFView extends View {
    /**
     * One PdfiumCore per view, made in the constructor and used for every open, render and close.
     */
    private final PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private Bitmap pageBitmap;
    private final Rect dst = new Rect();

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pdfiumCore = new PdfiumCore(context);
    }

    public Configurator fromFile(File file) {
        return new Configurator(new FileSource(file));
    }

    /** Page count of the loaded document, 0 before a load. */
    public int getPageCount() {
        return pdfDocument == null ? 0 : pdfiumCore.getPageCount(pdfDocument);
    }

    private void load(DocumentSource source, String password) {
        recycle();
        try {
            // If opening fails, the document stays null after the recycle above. getPageCount then
            // returns 0 and nothing is drawn.
            pdfDocument = source.createDocument(getContext(), pdfiumCore, password);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (pdfiumCore.getPageCount(pdfDocument) > 0) {
            Size size = pdfiumCore.getPageSize(pdfDocument, 0);
            // The bitmap takes the view's size once the view is laid out. Before layout (width 0)
            // it falls back to the page size as PdfiumCore reports it. For example, a 0x0 view and
            // a 612x792 page give a 612x792 bitmap, which onDraw later stretches to the view.
            int w = getWidth() > 0 ? getWidth() : size.getWidth();
            int h = getHeight() > 0 ? getHeight() : size.getHeight();
            // If both page and view have a zero size, rendering is skipped and pageBitmap stays
            // null, so onDraw draws nothing.
            if (w > 0 && h > 0) {
                pdfiumCore.openPage(pdfDocument, 0);
                pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(pdfDocument, pageBitmap, 0, 0, 0, w, h);
            }
        }
        invalidate();
    }

    /** Closes the document and frees the page bitmap. */
    public void recycle() {
        if (pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
            pdfDocument = null;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The isRecycled check stops a freed bitmap from being drawn. The null source rectangle
        // draws the whole bitmap scaled into dst, ignoring aspect ratio.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(pageBitmap, null, dst, null);
        }
    }

    /** What to load; load() opens the document and shows it. */
    public class Configurator {
        private final DocumentSource documentSource;

        private Configurator(DocumentSource documentSource) {
            this.documentSource = documentSource;
        }

        public DocumentSource getDocumentSource() {
            return documentSource;
        }

        public void load() {
            PDFView.this.load(documentSource, null);
        }
    }
}
