package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the doctor's patients on
 * /consultant (CustomerService). State: "customers" (patients), "contacts" (doctorId,
 * customerId, memberId, groupId, noteName, description, customPrice: -1 none, 0 free) and
 * "groups" (doctorId, id, name, sortNo).
 * - contactBook -> item {contacts[{name, noteName, groupId, avatar, description, memberId,
 *   customerId}], groups[{id, name, sortNo}]} (both arrays always sent)
 * - customerInfo(customerId) -> item {customerId, memberId, name, gender (1 male), age, mobile,
 *   avatar, customPrice}
 * - customerPriceSave(customerId, price), contactEdit(customerId, memberId, info = one of
 *   {"note_name"}, {"description"}, {"groupId"}), contactRemove(customerId, memberId),
 *   contactGroupsSave(groups = all groups [{id, name, sortNo}]; groups left out are deleted and
 *   their patients go back to the default group 0).
 */
final class CustomerApi extends Api {

    CustomerApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "contactBook":
                return contactBook(doctor(r));
            case "customerInfo":
                return customerInfo(r);
            case "customerPriceSave":
                return customerPriceSave(r);
            case "contactEdit":
                return contactEdit(r);
            case "contactRemove":
                return contactRemove(r);
            case "contactGroupsSave":
                return contactGroupsSave(r);
            default:
                return null;
        }
    }

    private JsonObject contactBook(JsonObject d) {
        JsonArray contacts = new JsonArray();
        for (JsonObject c : state.where("contacts", "doctorId", J.s(d, "id"))) {
            JsonObject p = state.find("customers", "id", J.s(c, "customerId"));
            if (p != null) {
                contacts.add(J.obj("name", J.s(p, "name"), "noteName", J.s(c, "noteName"),
                        "groupId", J.i(c, "groupId"), "avatar", J.s(p, "avatar"), "description", J.s(c, "description"),
                        "memberId", J.s(c, "memberId"), "customerId", J.i(c, "customerId")));
            }
        }
        JsonArray groups = new JsonArray();
        for (JsonObject g : groups(d)) {
            groups.add(J.pick(g, "id", "name", "sortNo"));
        }
        return item(J.obj("contacts", contacts, "groups", groups));
    }

    private List<JsonObject> groups(JsonObject d) {
        List<JsonObject> l = new ArrayList<JsonObject>(state.where("groups", "doctorId", J.s(d, "id")));
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return J.i(a, "sortNo") - J.i(b, "sortNo");
            }
        });
        return l;
    }

    /** The patient by customerId, or EC_NOT_FOUND. */
    private JsonObject customer(Req r) throws ApiError {
        JsonObject p = state.find("customers", "id", r.i("customerId"));
        if (p == null) {
            throw new ApiError(EC_NOT_FOUND, "患者不存在");
        }
        return p;
    }

    /**
     * The doctor's contact record for the patient. A patient who reached the doctor otherwise
     * (chat) but is not in the book yet is added to the default group.
     */
    static JsonObject contact(State state, JsonObject d, JsonObject p) {
        JsonObject c = state.find("contacts", "doctorId", J.s(d, "id"), "customerId", J.s(p, "id"));
        if (c == null) {
            c = J.obj("doctorId", J.i(d, "id"), "customerId", J.i(p, "id"), "memberId", J.s(p, "memberId"),
                    "groupId", 0, "noteName", "", "description", "", "customPrice", -1);
            state.arr("contacts").add(c);
            state.changed();
        }
        return c;
    }

    private JsonObject customerInfo(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject p = customer(r);
        JsonObject c = state.find("contacts", "doctorId", J.s(d, "id"), "customerId", J.s(p, "id"));
        JsonObject item = J.obj("customerId", J.i(p, "id"), "memberId", J.s(p, "memberId"), "name", J.s(p, "name"),
                "gender", J.i(p, "gender"), "age", J.i(p, "age"), "mobile", J.s(p, "mobile"),
                "avatar", J.s(p, "avatar"), "customPrice", c == null ? -1 : J.d(c, "customPrice"));
        return item(item);
    }

    private JsonObject customerPriceSave(Req r) throws ApiError {
        JsonObject d = doctor(r);
        double price = r.d("price");
        if (price < 0 && price != -1) {
            throw new ApiError(EC_PARAM, "价格不正确");
        }
        contact(state, d, customer(r)).addProperty("customPrice", price);
        state.changed();
        return ok();
    }

    private JsonObject contactEdit(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject c = contact(state, d, customer(r));
        JsonElement e = r.json("info");
        if (!e.isJsonObject()) {
            throw new ApiError(EC_PARAM, "参数错误: info");
        }
        JsonObject info = e.getAsJsonObject();
        if (info.has("note_name")) {
            c.addProperty("noteName", J.s(info, "note_name"));
        }
        if (info.has("description")) {
            c.addProperty("description", J.s(info, "description"));
        }
        if (info.has("groupId")) {
            c.addProperty("groupId", J.i(info, "groupId"));
        }
        state.changed();
        return ok();
    }

    private JsonObject contactRemove(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject c = state.find("contacts", "doctorId", J.s(d, "id"), "customerId", r.i("customerId"));
        if (c == null) {
            throw new ApiError(EC_NOT_FOUND, "该患者不在您的通讯录中");
        }
        state.remove("contacts", c);
        return ok();
    }

    private JsonObject contactGroupsSave(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonElement e = r.json("groups");
        if (!e.isJsonArray()) {
            throw new ApiError(EC_PARAM, "参数错误: groups");
        }
        Set<Long> kept = new HashSet<Long>();
        for (JsonElement g : e.getAsJsonArray()) {
            JsonObject in = g.getAsJsonObject();
            long id = J.l(in, "id");
            if (id == 0 || J.s(in, "name").trim().isEmpty()) {
                throw new ApiError(EC_PARAM, "分组信息不完整");
            }
            kept.add(id);
            JsonObject own = state.find("groups", "doctorId", J.s(d, "id"), "id", id);
            if (own == null) {
                state.arr("groups").add(J.obj("doctorId", J.i(d, "id"), "id", id, "name", J.s(in, "name"),
                        "sortNo", J.i(in, "sortNo")));
            } else {
                own.addProperty("name", J.s(in, "name"));
                own.addProperty("sortNo", J.i(in, "sortNo"));
            }
        }
        for (JsonObject g : groups(d)) {
            if (!kept.contains(J.l(g, "id"))) {
                state.arr("groups").remove(g);
                for (JsonObject c : state.where("contacts", "doctorId", J.s(d, "id"), "groupId", J.s(g, "id"))) {
                    c.addProperty("groupId", 0);
                }
            }
        }
        state.changed();
        return ok();
    }
}
