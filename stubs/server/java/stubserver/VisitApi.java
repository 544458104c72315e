package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): home-visit / clinic items on
 * /consultant (VisitService). State "visitItems": id (string), doctorId, enabled, price, address,
 * type (a "visitTypes" id), times [7 days, Sunday first][3 slots: morning, afternoon, evening] =
 * how many patients (0 = closed); the doctor's "visitCondition".
 * - visitSwitchStatus -> item {enabled (any item on), visitCondition, price (lowest enabled
 *   price), items [{id, enabled, address, price, type, typeName, times}]}
 * - visitOutPatientTypeList -> list [{id, name}]
 * - visitItemSave(info = {enabled, price, address, type, times}); visitItemEdit(info + id);
 *   visitItem(itemId) -> item; visitItemSwitch(itemId, status 1 on / 0 off);
 *   visitItemRemove(itemId); visitConditionSave(condition)
 * Enabled items may not share a slot.
 */
final class VisitApi extends Api {

    private static final String[] DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] SLOTS = {"上午", "下午", "晚上"};

    VisitApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "visitSwitchStatus":
                return status(doctor(r));
            case "visitOutPatientTypeList":
                return types();
            case "visitItemSave":
                return save(r, false);
            case "visitItemEdit":
                return save(r, true);
            case "visitItem":
                return item(row(own("visitItems", r.need("itemId"), doctor(r))));
            case "visitItemSwitch":
                return toggle(r);
            case "visitItemRemove":
                state.remove("visitItems", own("visitItems", r.need("itemId"), doctor(r)));
                return ok();
            case "visitConditionSave":
                doctor(r).addProperty("visitCondition", r.p("condition"));
                state.changed();
                return ok();
            default:
                return null;
        }
    }

    private JsonObject row(JsonObject v) {
        JsonObject o = J.pick(v, "id", "enabled", "address", "price", "type", "times");
        o.addProperty("typeName", J.s(state.find("visitTypes", "id", J.s(v, "type")), "name"));
        return o;
    }

    private JsonObject status(JsonObject d) {
        JsonArray items = new JsonArray();
        boolean on = false;
        int price = -1;
        for (JsonObject v : state.where("visitItems", "doctorId", J.s(d, "id"))) {
            items.add(row(v));
            if (J.b(v, "enabled")) {
                on = true;
                price = price < 0 ? J.i(v, "price") : Math.min(price, J.i(v, "price"));
            }
        }
        return item(J.obj("enabled", on, "visitCondition", J.s(d, "visitCondition"), "price", Math.max(price, 0),
                "items", items));
    }

    private JsonObject types() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.arr("visitTypes")) {
            list.add(J.pick(e.getAsJsonObject(), "id", "name"));
        }
        return list(list);
    }

    private JsonObject save(Req r, boolean edit) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject in = r.json("info").getAsJsonObject();
        JsonObject v = edit ? own("visitItems", J.s(in, "id"), d) : new JsonObject();
        JsonArray times = J.a(in, "times");
        boolean any = false;
        for (int day = 0; day < 7 && times.size() == 7; day++) {
            JsonArray slots = times.get(day).getAsJsonArray();
            for (int s = 0; s < 3 && slots.size() == 3; s++) {
                any |= slots.get(s).getAsInt() > 0;
            }
        }
        if (times.size() != 7 || !any) {
            throw new ApiError(EC_PARAM, "请至少开通一个时段");
        }
        if (J.s(in, "address").trim().isEmpty() || J.i(in, "price") < 0) {
            throw new ApiError(EC_PARAM, "请填写地址和价格");
        }
        if (state.find("visitTypes", "id", J.i(in, "type")) == null) {
            throw new ApiError(EC_PARAM, "请选择问诊类型");
        }
        boolean enabled = J.b(in, "enabled");
        if (enabled) {
            checkFree(d, times, J.s(v, "id"));
        }
        v.addProperty("enabled", enabled);
        v.addProperty("price", J.i(in, "price"));
        v.addProperty("address", J.s(in, "address").trim());
        v.addProperty("type", J.i(in, "type"));
        v.add("times", times.deepCopy());
        if (!edit) {
            v.addProperty("id", String.valueOf(state.nextId("visitItems")));
            v.addProperty("doctorId", J.i(d, "id"));
            state.add("visitItems", v);
        }
        state.changed();
        return ok();
    }

    private void checkFree(JsonObject d, JsonArray times, String self) throws ApiError {
        for (JsonObject o : state.where("visitItems", "doctorId", J.s(d, "id"), "enabled", true)) {
            if (J.s(o, "id").equals(self)) {
                continue;
            }
            JsonArray other = J.a(o, "times");
            for (int day = 0; day < 7 && other.size() == 7; day++) {
                for (int s = 0; s < 3; s++) {
                    if (times.get(day).getAsJsonArray().get(s).getAsInt() > 0
                            && other.get(day).getAsJsonArray().get(s).getAsInt() > 0) {
                        throw new ApiError(EC_STATE, "与已开通的时段冲突: " + DAYS[day] + SLOTS[s]);
                    }
                }
            }
        }
    }

    private JsonObject toggle(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject v = own("visitItems", r.need("itemId"), d);
        boolean on = r.i("status") == 1;
        if (on) {
            checkFree(d, J.a(v, "times"), J.s(v, "id"));
        }
        v.addProperty("enabled", on);
        state.changed();
        return ok();
    }
}
