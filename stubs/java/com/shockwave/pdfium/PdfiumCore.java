// Stand-in for PdfiumCore of com.github.barteksc:pdfium-android (not the real library): the real
// class loads Pdfium's native libraries, which do not exist on this host. This replacement keeps
// the AAR's util.Size (PdfDocument is a stand-in too) and does the document work in Java with
// Apache PDFBox: it opens the file, gives its page count and page sizes, and PDFBox's renderer
// paints a page into the bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PdfiumCore {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    /** Open documents, keyed by the "native" pointer kept in PdfDocument.mNativeDocPtr. */
    private static final Map<Long, PDDocument> DOCUMENTS = new ConcurrentHashMap<>();

    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PDDocument pd;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            pd = password == null || password.isEmpty() ? PDDocument.load(in) : PDDocument.load(in, password);
        } catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        document.mNativeDocPtr = NEXT_PTR.getAndIncrement();
        DOCUMENTS.put(document.mNativeDocPtr, pd);
        return document;
    }

    private static PDDocument pd(PdfDocument doc) {
        PDDocument pd = DOCUMENTS.get(doc.mNativeDocPtr);
        if (pd == null) {
            throw new IllegalStateException("document is closed");
        }
        return pd;
    }

    public int getPageCount(PdfDocument doc) {
        return pd(doc).getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        pd(doc).getPage(pageIndex);
        long ptr = NEXT_PTR.getAndIncrement();
        doc.mNativePagesPtr.put(pageIndex, ptr);
        return ptr;
    }

    /** Page size in pixels at the screen's density (PDF points are 1/72 inch). */
    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = pd(doc).getPage(index).getCropBox();
        int rotation = pd(doc).getPage(index).getRotation();
        int w = (int) (box.getWidth() * mCurrentDpi / 72);
        int h = (int) (box.getHeight() * mCurrentDpi / 72);
        return rotation % 180 == 0 ? new Size(w, h) : new Size(h, w);
    }

    public int getPageWidth(PdfDocument doc, int index) {
        return getPageSize(doc, index).getWidth();
    }

    public int getPageHeight(PdfDocument doc, int index) {
        return getPageSize(doc, index).getHeight();
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Paints the bitmap white, then the page scaled to drawSizeX x drawSizeY with its top left at
     * (startX, startY) of the bitmap.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        PDPage page = pd(doc).getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(java.awt.Color.WHITE);
        g.clearRect(0, 0, w, h);
        g.translate(startX, startY);
        try {
            new PDFRenderer(pd(doc)).renderPageToGraphics(pageIndex, g,
                    drawSizeX / (turned ? box.getHeight() : box.getWidth()),
                    drawSizeY / (turned ? box.getWidth() : box.getHeight()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            g.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        doc.mNativePagesPtr.clear();
        PDDocument pd = DOCUMENTS.remove(doc.mNativeDocPtr);
        try {
            if (pd != null) {
                pd.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (doc.parcelFileDescriptor != null) {
                doc.parcelFileDescriptor.close();
            }
        } catch (IOException | RuntimeException ignored) {
            // Under Robolectric on Java 17 closing a ParcelFileDescriptor needs java.io opened to
            // reflection; the document is closed all the same.
        }
        doc.parcelFileDescriptor = null;
    }
}
