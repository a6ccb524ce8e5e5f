/*
 * Lets PDFView open a document without knowing where it comes from; an implementation returns a
 * PdfDocument or throws IOException.
 */
package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Where a PDFView's document comes from.
 */
public interface DocumentSource {
    PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException;
}
