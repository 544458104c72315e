package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the two ways the app pages
 * its lists: by a time cursor (newest first; the next page holds rows older than the last row
 * received; cursor 0 = first page) and by page number (from 1).
 */
final class Paging {

    private Paging() {
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows, final String key) {
        List<JsonObject> l = new ArrayList<JsonObject>(rows);
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(J.l(b, key), J.l(a, key));
                return c != 0 ? c : Long.compare(J.l(b, "id"), J.l(a, "id"));
            }
        });
        return l;
    }

    /** Up to pageSize (20 when 0) rows, newest first by key, older than the cursor when it is not 0. */
    static List<JsonObject> before(List<JsonObject> rows, String key, long cursor, int pageSize) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : newestFirst(rows, key)) {
            if (out.size() < (pageSize > 0 ? pageSize : 20) && (cursor == 0 || J.l(o, key) < cursor)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Page number page (from 1) of pageSize (20 when 0) rows. */
    static List<JsonObject> page(List<JsonObject> rows, int page, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        int from = (Math.max(page, 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }
}
