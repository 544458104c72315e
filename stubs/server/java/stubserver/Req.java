package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): one HTTP request with its
 * parameters merged from the query string and the body (form-urlencoded or multipart; body
 * values win). Multipart parts with a file name are kept in {@link #files}.
 */
final class Req {

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final HttpExchange exchange;

    private Req(HttpExchange ex) {
        exchange = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        r.parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            r.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            r.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The parameter, or "" when it is missing. */
    String p(String k) {
        String v = params.get(k);
        return v == null ? "" : v;
    }

    boolean has(String k) {
        return params.containsKey(k);
    }

    int i(String k) throws ApiError {
        return (int) d(k);
    }

    long l(String k) throws ApiError {
        try {
            return p(k).isEmpty() ? 0 : Long.parseLong(p(k).trim());
        } catch (NumberFormatException e) {
            return (long) d(k);
        }
    }

    double d(String k) throws ApiError {
        try {
            return p(k).isEmpty() ? 0 : Double.parseDouble(p(k).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(Api.EC_PARAM, "参数错误: " + k);
        }
    }

    /** A required, non-blank parameter. */
    String need(String k) throws ApiError {
        if (p(k).trim().isEmpty()) {
            throw new ApiError(Api.EC_PARAM, "缺少参数: " + k);
        }
        return p(k);
    }

    JsonElement json(String k) throws ApiError {
        try {
            JsonElement e = JsonParser.parseString(need(k));
            if (e.isJsonNull() || e.isJsonPrimitive()) {
                throw new IllegalStateException();
            }
            return e;
        } catch (RuntimeException e) {
            throw new ApiError(Api.EC_PARAM, "参数不是JSON: " + k);
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // skip CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String a) {
        String key = " " + a + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + a + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
}
