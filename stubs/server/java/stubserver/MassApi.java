package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): mass messages on /consultant
 * (MassService). State "massMessages": id (string), doctorId, customers [{id, name}], content
 * {text, images (upload names)}, sendCount, successCount, createTime.
 * - groupMessageSend(message = {customers [{id, name}], content {text, images}}); a recipient
 *   counts as reached when the patient exists
 * - groupMessageList(createTime cursor, pageSize) -> list [{id, customers (first two names, "、"),
 *   createTime, content (text), sendCount}], newest first
 * - groupMessageView(messageId) -> item {id, createTime, sendCount, successCount, consultantId,
 *   consultantName, content {text, images: full URLs (the detail shows them as given)}, customers}
 */
final class MassApi extends Api {

    MassApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "groupMessageSend":
                return send(r);
            case "groupMessageList":
                return list(r);
            case "groupMessageView":
                return view(r);
            default:
                return null;
        }
    }

    private JsonObject send(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject in = r.json("message").getAsJsonObject();
        JsonArray customers = new JsonArray();
        int reached = 0;
        for (JsonElement e : J.a(in, "customers")) {
            JsonObject c = e.getAsJsonObject();
            customers.add(J.obj("id", J.i(c, "id"), "name", J.s(c, "name")));
            reached += state.find("customers", "id", J.s(c, "id")) != null ? 1 : 0;
        }
        JsonObject content = J.o(in, "content");
        if (customers.size() == 0 || J.s(content, "text").trim().isEmpty()) {
            throw new ApiError(EC_PARAM, "请选择患者并填写内容");
        }
        state.add("massMessages", J.obj("id", String.valueOf(state.nextId("massMessages")), "doctorId", J.i(d, "id"),
                "customers", customers, "content", J.obj("text", J.s(content, "text"), "images", names(J.a(content, "images"))),
                "sendCount", customers.size(), "successCount", reached, "createTime", State.now()));
        return ok();
    }

    private JsonObject list(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonArray list = new JsonArray();
        for (JsonObject o : Paging.before(state.where("massMessages", "doctorId", J.s(d, "id")), "createTime",
                r.l("createTime"), r.i("pageSize"))) {
            StringBuilder names = new StringBuilder();
            JsonArray cs = J.a(o, "customers");
            for (int n = 0; n < Math.min(2, cs.size()); n++) {
                names.append(n == 0 ? "" : "、").append(J.s(cs.get(n).getAsJsonObject(), "name"));
            }
            list.add(J.obj("id", J.s(o, "id"), "customers", names.toString(), "createTime", J.l(o, "createTime"),
                    "content", J.s(J.o(o, "content"), "text"), "sendCount", J.i(o, "sendCount")));
        }
        return list(list);
    }

    private JsonObject view(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject o = own("massMessages", r.need("messageId"), d);
        JsonArray urls = new JsonArray();
        for (JsonElement e : J.a(J.o(o, "content"), "images")) {
            urls.add(mediaUrl(e.getAsString() + ".jpg"));
        }
        JsonObject item = J.pick(o, "id", "createTime", "sendCount", "successCount", "customers");
        item.addProperty("consultantId", J.i(d, "id"));
        item.addProperty("consultantName", J.s(d, "name"));
        item.add("content", J.obj("text", J.s(J.o(o, "content"), "text"), "images", urls));
        return item(item);
    }
}
