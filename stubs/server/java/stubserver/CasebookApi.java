package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): case records on /consultant
 * (CasebookService). State "casebooks": id (string), doctorId, customerId, customerName,
 * isPrivate (1/0), info {text, images (upload names), voices}, createTime (s).
 * - caseBookSave(customerId, customerName, isPrivate, info = JSON {text, images, voices})
 * - caseBookModify(caseId, isPrivate, info); caseBookRemove(id)
 * - caseBookList(customerId, createTime = cursor, 0 first, pageSize) -> list [{id, customerId,
 *   createTime, isPrivate, info {text, images: full image URLs, voices}}], newest first, older
 *   than the cursor. Images come back as URLs because the list shows them as given; URLs sent
 *   back on modify are turned into names again.
 */
final class CasebookApi extends Api {

    CasebookApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "caseBookSave":
                return save(r);
            case "caseBookModify":
                return modify(r);
            case "caseBookList":
                return list(r);
            case "caseBookRemove":
                return remove(r);
            default:
                return null;
        }
    }

    private JsonObject save(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject p = state.find("customers", "id", r.i("customerId"));
        if (p == null) {
            throw new ApiError(EC_NOT_FOUND, "患者不存在");
        }
        String id = String.valueOf(state.nextId("casebooks"));
        state.add("casebooks", J.obj("id", id, "doctorId", J.i(d, "id"), "customerId", J.i(p, "id"),
                "customerName", r.p("customerName"), "isPrivate", r.i("isPrivate"), "info", info(r),
                "createTime", State.now()));
        return ok();
    }

    private JsonObject modify(Req r) throws ApiError {
        JsonObject c = own("casebooks", r.need("caseId"), doctor(r));
        c.addProperty("isPrivate", r.i("isPrivate"));
        c.add("info", info(r));
        c.addProperty("modifyTime", State.now());
        state.changed();
        return ok();
    }

    private JsonObject remove(Req r) throws ApiError {
        state.remove("casebooks", own("casebooks", r.need("id"), doctor(r)));
        return ok();
    }

    private JsonObject list(Req r) throws ApiError {
        JsonObject d = doctor(r);
        List<JsonObject> rows = Paging.before(state.where("casebooks", "doctorId", J.s(d, "id"), "customerId",
                r.i("customerId")), "createTime", r.l("createTime"), r.i("pageSize"));
        JsonArray list = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject row = J.pick(c, "id", "customerId", "createTime", "isPrivate");
            JsonObject info = J.o(c, "info").deepCopy();
            JsonArray urls = new JsonArray();
            for (JsonElement e : J.a(info, "images")) {
                urls.add(mediaUrl(e.getAsString() + ".jpg"));
            }
            info.add("images", urls);
            row.add("info", info);
            list.add(row);
        }
        return list(list);
    }

    /** The info parameter with its media as upload names. */
    private JsonObject info(Req r) throws ApiError {
        JsonElement e = r.json("info");
        if (!e.isJsonObject() || J.s(e.getAsJsonObject(), "text").trim().isEmpty()) {
            throw new ApiError(EC_PARAM, "病历内容不能为空");
        }
        JsonObject in = e.getAsJsonObject();
        return J.obj("text", J.s(in, "text"), "images", names(J.a(in, "images")), "voices", names(J.a(in, "voices")));
    }
}
