package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): phone-consult slots on
 * /consultant (PhoneService). State "phoneItems": id (string), doctorId, enabled, startTime and
 * endTime (minutes after 0:00), callLimit (calls per slot), days [7, Sunday first, 1 = on]; the
 * doctor's "phone" {price, timeLimit (minutes a call)}.
 * - phoneSwitchStatus -> item {enabled (any slot on), visitCondition, timeLimit, price, items
 *   [{id, enabled, startTime, endTime, callLimit, days}]}
 * - phoneItemSave(info = {enabled, startTime, endTime, callLimit, days}); phoneItemEdit(info +
 *   id; sent as GET); phoneItem(itemId; sent as POST) -> item; phoneItemSwitch(itemId, status
 *   1 on / 0 off); phoneItemRemove(itemId); phonePriceSave(price); phoneTimeLimitSave(timeLimit)
 * Enabled slots may not overlap on a day.
 */
final class PhoneApi extends Api {

    PhoneApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "phoneSwitchStatus":
                return status(doctor(r));
            case "phoneItemSave":
                return save(r, false);
            case "phoneItemEdit":
                return save(r, true);
            case "phoneItem":
                return item(row(own("phoneItems", r.need("itemId"), doctor(r))));
            case "phoneItemSwitch":
                return toggle(r);
            case "phoneItemRemove":
                state.remove("phoneItems", own("phoneItems", r.need("itemId"), doctor(r)));
                return ok();
            case "phonePriceSave":
                return setPhone(r, "price", "price", 0);
            case "phoneTimeLimitSave":
                return setPhone(r, "timeLimit", "timeLimit", 1);
            default:
                return null;
        }
    }

    private static JsonObject row(JsonObject p) {
        return J.pick(p, "id", "enabled", "startTime", "endTime", "callLimit", "days");
    }

    private JsonObject status(JsonObject d) {
        JsonArray items = new JsonArray();
        boolean on = false;
        for (JsonObject p : state.where("phoneItems", "doctorId", J.s(d, "id"))) {
            items.add(row(p));
            on |= J.b(p, "enabled");
        }
        JsonObject phone = J.o(d, "phone");
        return item(J.obj("enabled", on, "visitCondition", J.s(d, "visitCondition"),
                "timeLimit", J.i(phone, "timeLimit"), "price", J.i(phone, "price"), "items", items));
    }

    private JsonObject save(Req r, boolean edit) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject in = r.json("info").getAsJsonObject();
        JsonObject p = edit ? own("phoneItems", J.s(in, "id"), d) : new JsonObject();
        long start = J.l(in, "startTime");
        long end = J.l(in, "endTime");
        JsonArray days = J.a(in, "days");
        int on = 0;
        for (int n = 0; n < days.size(); n++) {
            on += days.get(n).getAsInt() != 0 ? 1 : 0;
        }
        if (start < 0 || end > 24 * 60 || start >= end) {
            throw new ApiError(EC_PARAM, "开始时间须早于结束时间");
        }
        if (days.size() != 7 || on == 0 || J.i(in, "callLimit") < 1) {
            throw new ApiError(EC_PARAM, "请选择重复日期和接听数量");
        }
        boolean enabled = J.b(in, "enabled");
        if (enabled) {
            checkFree(d, start, end, days, J.s(p, "id"));
        }
        p.addProperty("enabled", enabled);
        p.addProperty("startTime", start);
        p.addProperty("endTime", end);
        p.addProperty("callLimit", J.i(in, "callLimit"));
        p.add("days", days.deepCopy());
        if (!edit) {
            p.addProperty("id", String.valueOf(state.nextId("phoneItems")));
            p.addProperty("doctorId", J.i(d, "id"));
            state.add("phoneItems", p);
        }
        state.changed();
        return ok();
    }

    private void checkFree(JsonObject d, long start, long end, JsonArray days, String self) throws ApiError {
        for (JsonObject o : state.where("phoneItems", "doctorId", J.s(d, "id"), "enabled", true)) {
            JsonArray other = J.a(o, "days");
            for (int n = 0; n < 7 && !J.s(o, "id").equals(self) && other.size() == 7; n++) {
                if (days.get(n).getAsInt() != 0 && other.get(n).getAsInt() != 0
                        && start < J.l(o, "endTime") && J.l(o, "startTime") < end) {
                    throw new ApiError(EC_STATE, "与已开通的时段冲突");
                }
            }
        }
    }

    private JsonObject toggle(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject p = own("phoneItems", r.need("itemId"), d);
        boolean on = r.i("status") == 1;
        if (on) {
            checkFree(d, J.l(p, "startTime"), J.l(p, "endTime"), J.a(p, "days"), J.s(p, "id"));
        }
        p.addProperty("enabled", on);
        state.changed();
        return ok();
    }

    private JsonObject setPhone(Req r, String param, String key, int min) throws ApiError {
        JsonObject d = doctor(r);
        if (r.need(param).isEmpty() || r.i(param) < min) {
            throw new ApiError(EC_PARAM, "数值不正确: " + param);
        }
        if (!d.has("phone") || !d.get("phone").isJsonObject()) {
            d.add("phone", J.obj("price", 0, "timeLimit", 15));
        }
        d.getAsJsonObject("phone").addProperty(key, r.i(param));
        state.changed();
        return ok();
    }
}
