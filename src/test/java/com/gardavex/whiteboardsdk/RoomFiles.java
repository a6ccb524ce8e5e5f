package com.gardavex.whiteboardsdk;

import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.RoomApi;
import stubserver.StubServer;

/**
 * A PDF document for the whiteboard tests, as a document host serves it next to the room's own
 * files (stubs/server's RoomApi, whose rooms have image documents only): two pages, one PDF file a
 * page (400x300 and 300x400 points), under /upload/ on the stub server's hosts.
 */
public final class RoomFiles {
    public static final String PDF_ID = "9101";
    private static final Map<String, byte[]> pages = new HashMap<>();
    private static boolean started;

    private RoomFiles() {
    }

    public static synchronized void start() {
        RoomApi.install();
        if (started) {
            return;
        }
        started = true;
        pages.put("/upload/lesson-1.pdf", pdf(new PDRectangle(400, 300)));
        pages.put("/upload/lesson-2.pdf", pdf(new PDRectangle(300, 400)));
        StubServer.route("/upload/", RoomFiles::page);
        // The board asks for host + "/" + swfpath, so the path comes with a doubled slash, which the
        // room's file server takes as one. The JDK's server reads "//upload/x" as the authority
        // "upload" and the path "/x", so those requests arrive under "/x".
        for (String path : pages.keySet()) {
            StubServer.route(path.substring("/upload".length()), RoomFiles::page);
        }
    }

    /** The PDF as a room document (what the file list would give). */
    public static ShareDoc pdf() {
        ShareDoc doc = new ShareDoc();
        doc.setFileid(PDF_ID);
        doc.setFilename("lesson.pdf");
        doc.setFiletype("pdf");
        doc.setSwfpath("/upload/lesson.pdf");
        doc.setPagenum(2);
        doc.setCurrentPage(1);
        doc.setGeneralFile(true);
        return doc;
    }

    private static void page(HttpExchange ex) throws IOException {
        String authority = ex.getRequestURI().getRawAuthority();
        String path = (authority != null ? "/" + authority : "") + ex.getRequestURI().getPath();
        byte[] bytes = pages.get(path);
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/pdf", bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] pdf(PDRectangle size) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage(size));
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
