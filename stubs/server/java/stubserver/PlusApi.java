package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): extra appointment slots
 * ("plus") on /consultant (PlusService). State "pluses": id (string), doctorId, customerId,
 * memberId, customerName, scheduleTime (s), createTime.
 * - plusPost(customerId, memberId, customerName, scheduleTime) -> item = plus id (string)
 * - plusList(scheduleTime cursor, pageSize) -> list [{customerId, customerName, memberId,
 *   createTime, scheduleTime, planTime, consultantId, consultantName}], latest schedule first
 */
final class PlusApi extends Api {

    PlusApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "plusPost":
                return post(r);
            case "plusList":
                return list(r);
            default:
                return null;
        }
    }

    private JsonObject post(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject p = state.find("customers", "id", r.i("customerId"));
        if (p == null) {
            throw new ApiError(EC_NOT_FOUND, "患者不存在");
        }
        long when = r.l("scheduleTime");
        if (when < State.today()) {
            throw new ApiError(EC_PARAM, "加号时间不能早于今天");
        }
        if (state.find("pluses", "doctorId", J.s(d, "id"), "customerId", J.s(p, "id"), "scheduleTime", when) != null) {
            throw new ApiError(EC_STATE, "该时段已为该患者加号");
        }
        String id = String.valueOf(state.nextId("pluses"));
        state.add("pluses", J.obj("id", id, "doctorId", J.i(d, "id"), "customerId", J.i(p, "id"),
                "memberId", r.p("memberId").isEmpty() ? J.s(p, "memberId") : r.p("memberId"),
                "customerName", r.p("customerName").isEmpty() ? J.s(p, "name") : r.p("customerName"),
                "scheduleTime", when, "createTime", State.now()));
        return item(J.v(id));
    }

    private JsonObject list(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonArray list = new JsonArray();
        for (JsonObject o : Paging.before(state.where("pluses", "doctorId", J.s(d, "id")), "scheduleTime",
                r.l("scheduleTime"), r.i("pageSize"))) {
            JsonObject row = J.pick(o, "customerId", "customerName", "memberId", "createTime", "scheduleTime");
            row.addProperty("planTime", J.l(o, "scheduleTime"));
            row.addProperty("consultantId", J.i(d, "id"));
            row.addProperty("consultantName", J.s(d, "name"));
            list.add(row);
        }
        return list(list);
    }
}
