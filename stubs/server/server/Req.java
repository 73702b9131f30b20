/*
 * Stand-in for the app's own HTTP server (port 10080; the real one cannot be had here).
 * Req: one request as the handlers see it. It reads the query string, a form-urlencoded body
 * (what Volley's StringRequest posts) and a multipart/form-data body (what the app's
 * FileUploadRequest/MultipartRequest post: text parts become params, parts with a filename become
 * files), and writes the answer (JSON, text, bytes or a file).
 */
package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** One uploaded file of a multipart body. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    final HttpExchange ex;
    final String method;
    final String path;
    /** Path segments after the matched route prefix, URL-decoded. */
    String[] args = new String[0];
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    private boolean answered;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = normalize(ex.getRequestURI().getRawPath());
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(type));
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }
    }

    /** Collapses double slashes and drops a trailing slash; keeps the raw (encoded) segments. */
    private static String normalize(String raw) {
        String p = raw == null ? "/" : raw.replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith("boundary=")) {
                String b = t.substring(9).trim();
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end);
            pos = next;
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private void readPart(byte[] body, int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headEnd = indexOf(body, sep, start);
        int dataStart;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                return;
            }
            dataStart = headEnd + 2;
        } else {
            dataStart = headEnd + 4;
        }
        String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attr(line, "name");
                fileName = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName == null) {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        } else {
            Part p = new Part();
            p.name = name;
            p.fileName = fileName;
            p.contentType = type;
            p.data = data;
            files.put(name, p);
        }
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits what follows the route prefix into decoded segments. */
    void setArgs(String prefix) {
        String rest = path.length() > prefix.length() ? path.substring(prefix.length() + 1) : "";
        List<String> list = new ArrayList<>();
        if (!rest.isEmpty()) {
            for (String s : rest.split("/")) {
                list.add(decode(s));
            }
        }
        args = list.toArray(new String[0]);
    }

    // ---- reading ----

    String arg(int i) {
        return i < args.length ? args[i] : null;
    }

    long argLong(int i, long dflt) {
        try {
            return Long.parseLong(arg(i));
        } catch (Exception e) {
            return dflt;
        }
    }

    int argInt(int i, int dflt) {
        return (int) argLong(i, dflt);
    }

    double argDouble(int i, double dflt) {
        try {
            return Double.parseDouble(arg(i));
        } catch (Exception e) {
            return dflt;
        }
    }

    String p(String key) {
        return params.get(key);
    }

    String p(String key, String dflt) {
        String v = params.get(key);
        return v == null ? dflt : v;
    }

    long pLong(String key, long dflt) {
        try {
            return Long.parseLong(params.get(key).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    int pInt(String key, int dflt) {
        return (int) pLong(key, dflt);
    }

    double pDouble(String key, double dflt) {
        try {
            return Double.parseDouble(params.get(key).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** The open id the app sends, or null when it sends its "notlogon" placeholder. */
    static String openId(String raw) {
        if (raw == null || raw.isEmpty() || "notlogon".equals(raw) || "null".equals(raw)) {
            return null;
        }
        return raw;
    }

    /** "http://host:port" as the app addressed this server, for URLs handed back to it. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    // ---- answering ----

    boolean answered() {
        return answered;
    }

    void json(JsonElement e) throws IOException {
        send(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    void text(String s) throws IOException {
        send(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    void bytes(byte[] data, String type) throws IOException {
        send(200, type, data);
    }

    void file(File f, String type) throws IOException {
        if (f == null || !f.isFile()) {
            error(404, "not found");
            return;
        }
        send(200, type, Files.readAllBytes(f.toPath()));
    }

    void error(int code, String message) throws IOException {
        send(code, "text/plain; charset=utf-8", (message == null ? "" : message).getBytes(StandardCharsets.UTF_8));
    }

    private void send(int code, String type, byte[] data) throws IOException {
        if (answered) {
            return;
        }
        answered = true;
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(method);
        ex.sendResponseHeaders(code, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }
}
