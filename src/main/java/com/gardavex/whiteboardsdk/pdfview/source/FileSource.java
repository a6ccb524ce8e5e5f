/*
 * Opens the file read-only through a ParcelFileDescriptor and hands the descriptor to PdfiumCore.
 */
package com.gardavex.whiteboardsdk.pdfview.source;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * A PDF file on disk.
 */
public class FileSource implements DocumentSource {
    private final File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            return core.newDocument(pfd, password);
        } catch (IOException | RuntimeException e) {
            pfd.close();
            throw e;
        }
    }
}
