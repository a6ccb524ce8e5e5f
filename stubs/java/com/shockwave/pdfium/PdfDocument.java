// Stand-in for PdfDocument of com.github.barteksc:pdfium-android (not the real library): the real
// class keeps its pages in android.support.v4.util.ArrayMap, a support-library class that is not
// on this project's class path. This one holds the same things for the PdfiumCore stand-in: the
// document's handle, its file and the handles of its open pages.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import java.util.HashMap;
import java.util.Map;

public class PdfDocument {
    long mNativeDocPtr;
    ParcelFileDescriptor parcelFileDescriptor;
    final Map<Integer, Long> mNativePagesPtr = new HashMap<>();

    PdfDocument() {
    }

    public boolean hasPage(int index) {
        return mNativePagesPtr.containsKey(index);
    }
}
