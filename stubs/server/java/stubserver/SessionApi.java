package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): consult sessions on
 * /consultant (http SessionService). State: "sessions" (id, doctorId, customerId, fee,
 * createTime, endTime in s, closed) and "messages" (id, sessionId, direction 1 = doctor,
 * 0 = patient, type 1 text | 2 image | 3 voice, content (text or upload name), dateStamp in s,
 * duration in s for voice). A session is open
 * while it is not closed and its endTime is still ahead.
 * - sessionStatus(customerId) -> item {sessionId, customerId, status (1 open, 0 none/ended),
 *   endTime (s; 0 when there is no session), fee, createTime} of the newest session
 * - closeSession(customerId): ends the open session (error when there is none)
 * - sessionHistoryList(customerId, page from 1, pageSize) -> list [{id, fee, dateline
 *   "yyyy-MM-dd HH:mm"}], newest first
 * - sessionHistoryContent(sessionId) -> list [{id, sessionId, customerId, direction, type,
 *   content, dateStamp, duration (s, voice)}], oldest first
 */
final class SessionApi extends Api {

    SessionApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "sessionStatus":
                return sessionStatus(r);
            case "closeSession":
                return closeSession(r);
            case "sessionHistoryList":
                return sessionHistoryList(r);
            case "sessionHistoryContent":
                return sessionHistoryContent(r);
            default:
                return null;
        }
    }

    private List<JsonObject> sessions(JsonObject d, int customerId) {
        List<JsonObject> l = new ArrayList<JsonObject>(state.where("sessions", "doctorId", J.s(d, "id"), "customerId", customerId));
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(J.l(b, "createTime"), J.l(a, "createTime"));
            }
        });
        return l;
    }

    static boolean open(JsonObject s) {
        return !J.b(s, "closed") && J.l(s, "endTime") > State.now();
    }

    private JsonObject sessionStatus(Req r) throws ApiError {
        JsonObject d = doctor(r);
        int customerId = r.i("customerId");
        List<JsonObject> l = sessions(d, customerId);
        if (l.isEmpty()) {
            return item(J.obj("sessionId", 0, "customerId", customerId, "status", 0, "endTime", 0, "fee", 0, "createTime", 0));
        }
        JsonObject s = l.get(0);
        return item(J.obj("sessionId", J.i(s, "id"), "customerId", customerId, "status", open(s) ? 1 : 0,
                "endTime", J.l(s, "endTime"), "fee", J.d(s, "fee"), "createTime", J.l(s, "createTime")));
    }

    private JsonObject closeSession(Req r) throws ApiError {
        JsonObject d = doctor(r);
        for (JsonObject s : sessions(d, r.i("customerId"))) {
            if (open(s)) {
                s.addProperty("closed", true);
                s.addProperty("endTime", State.now());
                state.changed();
                return ok();
            }
        }
        throw new ApiError(EC_STATE, "当前没有进行中的会话");
    }

    private JsonObject sessionHistoryList(Req r) throws ApiError {
        JsonObject d = doctor(r);
        int page = Math.max(1, r.i("page"));
        int size = r.i("pageSize") > 0 ? r.i("pageSize") : 20;
        List<JsonObject> l = sessions(d, r.i("customerId"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonArray list = new JsonArray();
        for (int n = (page - 1) * size; n < Math.min(l.size(), page * size); n++) {
            JsonObject s = l.get(n);
            list.add(J.obj("id", J.i(s, "id"), "fee", J.d(s, "fee"),
                    "dateline", f.format(new Date(J.l(s, "createTime") * 1000))));
        }
        return list(list);
    }

    private JsonObject sessionHistoryContent(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject s = own("sessions", r.need("sessionId"), d);
        List<JsonObject> msgs = new ArrayList<JsonObject>(state.where("messages", "sessionId", J.s(s, "id")));
        Collections.sort(msgs, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(J.l(a, "dateStamp"), J.l(b, "dateStamp"));
                return c != 0 ? c : Long.compare(J.l(a, "id"), J.l(b, "id"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject msg : msgs) {
            JsonObject o = J.pick(msg, "id", "sessionId", "direction", "type", "content", "dateStamp");
            o.addProperty("customerId", J.i(s, "customerId"));
            o.addProperty("duration", J.i(msg, "duration"));
            list.add(o);
        }
        return list(list);
    }
}
