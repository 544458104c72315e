package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): follow-up on /consultant
 * (FollowUpService). Media in follow-up content are upload names (the app shows them through
 * imageSite + "//" + name + ".jpg|.amr"). A plan or record item counts as sent once its planTime
 * has passed (sendTime = planTime then, else 0).
 * Plans (state "plans": id, doctorId, customerId, memberId, itemId, planTime, recheckTime,
 * content {text, images, voices}, createTime):
 * - followupContentTemplateList(createTime cursor, pageSize) -> list of "contentTemplates"
 *   (shared ones and the doctor's own) {id, images, voices, text, shared, consultantId,
 *   createTime, recheckTime}
 * - followupSave(plan = {cids, mids, send_time, recheck_time, content, item_id?}): one plan a patient
 * - followupModify(plan = {id, send_time, recheck_time, content, content_modified}): unsent only
 * - followupList(customerId, createTime = planTime cursor, pageSize) -> list {id, itemId,
 *   sendTime, planTime, createTime, type, recheckTime, isDeleted, content {..., shared, consultantId}}
 * - followupRemove(planId): unsent only
 * Templates and bound records (state "templates": id, doctorId (0 = system), title, items
 * [{content {text, images, voices}, duration "Nd|Nw|Nm|Ny"}]; "records": id, doctorId,
 * customerId, memberId, templateId, title, createTime, items [{id, duration, planTime,
 * content, reply?}]):
 * - template -> list {id, title, isSystem}; templateAdd(template) -> item {id};
 *   templateDetail(templateId) -> item; templateEdit(templateId, template);
 *   followupTemplateRemove(templateId) (own templates only)
 * - followupBindStatus(customerId) -> item {id ("" = none), title}
 * - followupBind(customerId, customerName, memberId, templateId, template with items[].sendTime;
 *   the first item's sendTime is the start, each later item follows the one before by its
 *   duration) -> item = record id (string); followupBindRemove(recordId);
 *   followupBindDetail(recordId) -> item {items [...]}
 */
final class FollowUpApi extends Api {

    FollowUpApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "followupContentTemplateList":
                return contentTemplates(r);
            case "followupSave":
                return savePlan(r);
            case "followupModify":
                return modifyPlan(r);
            case "followupList":
                return plans(r);
            case "followupRemove":
                return removePlan(r);
            case "template":
                return templates(doctor(r));
            case "templateAdd":
                return addTemplate(r);
            case "templateDetail":
                return templateDetail(r);
            case "templateEdit":
                return editTemplate(r);
            case "followupTemplateRemove":
                return removeTemplate(r);
            case "followupBindStatus":
                return bindStatus(r);
            case "followupBind":
                return bind(r);
            case "followupBindRemove":
                return unbind(r);
            case "followupBindDetail":
                return bindDetail(r);
            default:
                return null;
        }
    }

    static long sendTime(JsonObject o) {
        long plan = J.l(o, "planTime");
        return plan > 0 && plan <= State.now() ? plan : 0;
    }

    /** Seconds of a duration such as "3d", "2w", "1m", "1y"; "" is 0. */
    static long seconds(String duration) throws ApiError {
        if (duration.isEmpty()) {
            return 0;
        }
        if (!duration.matches("\\d+[dwmy]")) {
            throw new ApiError(EC_PARAM, "间隔格式不正确: " + duration);
        }
        long n = Long.parseLong(duration.substring(0, duration.length() - 1));
        char unit = duration.charAt(duration.length() - 1);
        return n * 86400 * (unit == 'd' ? 1 : unit == 'w' ? 7 : unit == 'm' ? 30 : 365);
    }

    private JsonObject content(JsonObject in) throws ApiError {
        JsonObject c = J.o(in, "content");
        if (J.s(c, "text").trim().isEmpty()) {
            throw new ApiError(EC_PARAM, "随访内容不能为空");
        }
        return J.obj("text", J.s(c, "text"), "images", names(J.a(c, "images")), "voices", names(J.a(c, "voices")));
    }

    private JsonObject contentTemplates(Req r) throws ApiError {
        JsonObject d = doctor(r);
        List<JsonObject> rows = new ArrayList<JsonObject>(state.where("contentTemplates", "shared", true));
        rows.addAll(state.where("contentTemplates", "shared", false, "consultantId", J.s(d, "id")));
        JsonArray list = new JsonArray();
        for (JsonObject t : Paging.before(rows, "createTime", r.l("createTime"), r.i("pageSize"))) {
            list.add(t.deepCopy());
        }
        return list(list);
    }

    private JsonObject savePlan(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject plan = r.json("plan").getAsJsonObject();
        JsonArray cids = J.a(plan, "cids");
        JsonArray mids = J.a(plan, "mids");
        if (cids.size() == 0 || J.l(plan, "send_time") == 0) {
            throw new ApiError(EC_PARAM, "请选择患者和发送时间");
        }
        JsonObject content = content(plan);
        String itemId = J.s(plan, "item_id");
        for (int n = 0; n < cids.size(); n++) {
            JsonObject p = state.find("customers", "id", cids.get(n).getAsString());
            if (p == null) {
                throw new ApiError(EC_NOT_FOUND, "患者不存在: " + cids.get(n));
            }
            String id = String.valueOf(state.nextId("plans"));
            state.add("plans", J.obj("id", id, "doctorId", J.i(d, "id"), "customerId", J.i(p, "id"),
                    "memberId", n < mids.size() ? mids.get(n).getAsString() : J.s(p, "memberId"),
                    "itemId", itemId.isEmpty() ? "P" + id : itemId, "planTime", J.l(plan, "send_time"),
                    "recheckTime", J.l(plan, "recheck_time"), "content", content.deepCopy(), "type", 1,
                    "createTime", State.now()));
        }
        return ok();
    }

    private JsonObject unsentPlan(String id, JsonObject d) throws ApiError {
        JsonObject p = own("plans", id, d);
        if (sendTime(p) != 0) {
            throw new ApiError(EC_STATE, "该随访已发送，不能修改或删除");
        }
        return p;
    }

    private JsonObject modifyPlan(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject in = r.json("plan").getAsJsonObject();
        JsonObject p = unsentPlan(J.s(in, "id"), d);
        if (J.l(in, "send_time") == 0) {
            throw new ApiError(EC_PARAM, "请选择发送时间");
        }
        p.addProperty("planTime", J.l(in, "send_time"));
        p.addProperty("recheckTime", J.l(in, "recheck_time"));
        if (J.b(in, "content_modified") || in.has("content")) {
            p.add("content", content(in));
        }
        state.changed();
        return ok();
    }

    private JsonObject removePlan(Req r) throws ApiError {
        state.remove("plans", unsentPlan(r.need("planId"), doctor(r)));
        return ok();
    }

    private JsonObject plans(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonArray list = new JsonArray();
        for (JsonObject p : Paging.before(state.where("plans", "doctorId", J.s(d, "id"), "customerId", r.i("customerId")),
                "planTime", r.l("createTime"), r.i("pageSize"))) {
            JsonObject row = J.pick(p, "id", "itemId", "planTime", "createTime", "type", "recheckTime");
            row.addProperty("sendTime", sendTime(p));
            row.addProperty("isDeleted", 0);
            JsonObject content = J.o(p, "content").deepCopy();
            content.addProperty("shared", false);
            content.addProperty("consultantId", J.i(d, "id"));
            row.add("content", content);
            list.add(row);
        }
        return list(list);
    }

    private JsonObject templates(JsonObject d) {
        JsonArray list = new JsonArray();
        List<JsonObject> rows = new ArrayList<JsonObject>(state.where("templates", "doctorId", 0));
        rows.addAll(Paging.newestFirst(state.where("templates", "doctorId", J.s(d, "id")), "createTime"));
        for (JsonObject t : rows) {
            list.add(J.obj("id", J.s(t, "id"), "title", J.s(t, "title"), "isSystem", J.i(t, "doctorId") == 0));
        }
        return list(list);
    }

    /** The title and items of a template parameter; with times, items keep their sendTime. */
    private JsonObject template(Req r, boolean times) throws ApiError {
        JsonObject in = r.json("template").getAsJsonObject();
        if (J.s(in, "title").trim().isEmpty()) {
            throw new ApiError(EC_PARAM, "模板名称不能为空");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : J.a(in, "items")) {
            JsonObject it = e.getAsJsonObject();
            String duration = items.size() == 0 ? "" : J.s(it, "duration");
            seconds(duration);
            JsonObject out = J.obj("content", content(it), "duration", duration);
            if (times) {
                out.addProperty("sendTime", J.l(it, "sendTime"));
            }
            items.add(out);
        }
        if (items.size() == 0) {
            throw new ApiError(EC_PARAM, "模板至少需要一条随访");
        }
        return J.obj("title", J.s(in, "title").trim(), "items", items);
    }

    private JsonObject templateOf(String id, JsonObject d, boolean own) throws ApiError {
        JsonObject t = state.find("templates", "id", id);
        if (t == null || (J.i(t, "doctorId") != 0 || own) && !J.s(t, "doctorId").equals(J.s(d, "id"))) {
            throw new ApiError(EC_NOT_FOUND, own && t != null && J.i(t, "doctorId") == 0 ? "系统模板不能修改或删除" : "模板不存在");
        }
        return t;
    }

    private JsonObject addTemplate(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject t = template(r, false);
        String id = String.valueOf(state.nextId("templates"));
        t.addProperty("id", id);
        t.addProperty("doctorId", J.i(d, "id"));
        t.addProperty("createTime", State.now());
        state.add("templates", t);
        return item(J.obj("id", id));
    }

    private JsonObject templateDetail(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject t = templateOf(r.need("templateId"), d, false);
        JsonObject owner = state.find("doctors", "id", J.s(t, "doctorId"));
        JsonObject item = J.pick(t, "id", "createTime", "title", "items");
        item.addProperty("consultantId", J.i(t, "doctorId"));
        item.addProperty("consultantName", owner == null ? "系统" : J.s(owner, "name"));
        return item(item);
    }

    private JsonObject editTemplate(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject t = templateOf(r.need("templateId"), d, true);
        JsonObject in = template(r, false);
        t.add("title", in.get("title"));
        t.add("items", in.get("items"));
        state.changed();
        return ok();
    }

    private JsonObject removeTemplate(Req r) throws ApiError {
        state.remove("templates", templateOf(r.need("templateId"), doctor(r), true));
        return ok();
    }

    private JsonObject bindStatus(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject rec = state.find("records", "doctorId", J.s(d, "id"), "customerId", r.i("customerId"));
        return item(J.obj("id", rec == null ? "" : J.s(rec, "id"), "title", rec == null ? "" : J.s(rec, "title")));
    }

    private JsonObject bind(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject p = state.find("customers", "id", r.i("customerId"));
        if (p == null) {
            throw new ApiError(EC_NOT_FOUND, "患者不存在");
        }
        if (state.find("records", "doctorId", J.s(d, "id"), "customerId", J.s(p, "id")) != null) {
            throw new ApiError(EC_STATE, "该患者已有随访计划");
        }
        if (!r.p("templateId").isEmpty()) {
            templateOf(r.p("templateId"), d, false);
        }
        JsonObject t = template(r, true);
        String id = String.valueOf(state.nextId("records"));
        long plan = 0;
        JsonArray items = new JsonArray();
        for (JsonElement e : J.a(t, "items")) {
            JsonObject it = e.getAsJsonObject();
            if (items.size() == 0) {
                plan = J.l(it, "sendTime");
                if (plan < State.now() - 60) {
                    throw new ApiError(EC_PARAM, "第一条随访的发送时间不能早于现在");
                }
            } else {
                plan += seconds(J.s(it, "duration"));
            }
            items.add(J.obj("id", id + "-" + (items.size() + 1), "duration", J.s(it, "duration"), "planTime", plan,
                    "content", it.get("content"), "createTime", State.now()));
        }
        state.add("records", J.obj("id", id, "doctorId", J.i(d, "id"), "customerId", J.i(p, "id"),
                "customerName", r.p("customerName"), "memberId", r.p("memberId"), "templateId", r.p("templateId"),
                "title", J.s(t, "title"), "createTime", State.now(), "items", items));
        return item(J.v(id));
    }

    private JsonObject unbind(Req r) throws ApiError {
        state.remove("records", own("records", r.need("recordId"), doctor(r)));
        return ok();
    }

    private JsonObject bindDetail(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject rec = own("records", r.need("recordId"), d);
        JsonArray items = new JsonArray();
        for (JsonElement e : J.a(rec, "items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject row = J.pick(it, "id", "duration", "planTime", "createTime", "content", "reply");
            row.addProperty("consultantId", J.i(d, "id"));
            row.addProperty("consultantName", J.s(d, "name"));
            row.addProperty("customerId", J.i(rec, "customerId"));
            row.addProperty("memberId", J.s(rec, "memberId"));
            row.addProperty("recordId", J.s(rec, "id"));
            row.addProperty("templateId", J.s(rec, "templateId"));
            row.addProperty("sendTime", sendTime(it));
            row.addProperty("type", 1);
            row.addProperty("recheckTime", 0);
            row.addProperty("isDeleted", 0);
            items.add(row);
        }
        return item(J.obj("items", items));
    }
}
