/*
 * Stand-in for the app's server (stubs/server), not the real service: one parsed request.
 * Reads form-encoded, multipart and JSON bodies the way the app's clients send them (loopj/cz.msebera
 * form and multipart posts, okhttp form posts, DefaultHttpClient JSON posts).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** One uploaded file of a multipart body. */
    static final class Upload {
        final String field;
        final String filename;
        final byte[] bytes;

        Upload(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    final HttpExchange exchange;
    final String method;
    final String path;
    final String host;
    /** Form fields, query fields and top-level JSON fields (as text), first value of each name. */
    final Map<String, String> params = new LinkedHashMap<>();
    /** JSON body when one was sent, else null. */
    JsonObject json;
    final List<Upload> uploads = new ArrayList<>();

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        String h = exchange.getRequestHeaders().getFirst("Host");
        if (h == null) {
            h = "localhost";
        }
        int colon = h.indexOf(':');
        this.host = colon >= 0 ? h.substring(0, colon) : h;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        parseBody(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Clients may send several Content-Type headers (loopj adds one besides the entity's). */
    private String boundary() {
        List<String> types = exchange.getRequestHeaders().get("Content-Type");
        if (types == null) {
            return null;
        }
        for (String t : types) {
            if (t.toLowerCase().startsWith("multipart/")) {
                for (String part : t.split(";")) {
                    part = part.trim();
                    if (part.startsWith("boundary=")) {
                        String b = part.substring("boundary=".length());
                        if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                            b = b.substring(1, b.length() - 1);
                        }
                        return b;
                    }
                }
            }
        }
        return null;
    }

    private void parseBody(byte[] body) {
        if (body.length == 0) {
            return;
        }
        String boundary = boundary();
        if (boundary == null && body.length > 2 && body[0] == '-' && body[1] == '-') {
            // a client-wide Content-Type header (ApiHttpClient's) can hide the multipart one:
            // the boundary is then the body's first line
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol > 2) {
                boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
            }
        }
        if (boundary != null) {
            parseMultipart(body, boundary);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonPrimitive()) {
                        params.putIfAbsent(e.getKey(), v.getAsString());
                    }
                }
                return;
            } catch (RuntimeException notJson) {
                // falls through to the form reading
            }
        }
        parseForm(text);
    }

    private void parseForm(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            params.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            String name = null;
            String filename = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                }
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (filename != null) {
                uploads.add(new Upload(name, filename, data));
            } else if (name != null) {
                params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /** Every value of a header, whatever case the client gave its name in. */
    List<String> headers(String name) {
        List<String> v = exchange.getRequestHeaders().get(name);
        return v == null ? new ArrayList<>() : v;
    }

    String header(String name) {
        List<String> v = headers(name);
        return v.isEmpty() ? "" : v.get(0).trim();
    }
}
