package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): /consultant calls about the
 * doctor's own account (ConsultantService, InfoService).
 * - updateConsultantInfo (registration step 2), info (profile, read by User.fromWebJSON),
 *   offline, pushClientId, certStatus (item {status: 3 = certified, reason}), commitVerifyInfo
 *   (imagNames = uploaded paths, status becomes 1 = under review), activityInfoList (top-level
 *   list for ActivityInfoModel), getQrcode (item {qrcode, avatar}).
 * Other /consultant calls live in the area classes (BaseDataApi, CustomerApi, SessionApi, ...).
 */
final class ConsultantApi extends Api {

    ConsultantApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "updateConsultantInfo":
                return updateConsultantInfo(r);
            case "info":
                return item(profile(doctor(r)));
            case "offline":
                return set(doctor(r), "online", 0);
            case "pushClientId":
                return set(doctor(r), "pushClientId", r.need("client_id"));
            case "certStatus":
                return certStatus(doctor(r));
            case "commitVerifyInfo":
                return commitVerifyInfo(r);
            case "activityInfoList":
                return activityInfoList(r);
            case "getQrcode":
                return getQrcode(doctor(r));
            default:
                return null;
        }
    }

    /** A doctor just registered (step 1 done, step 2 not yet). */
    static JsonObject newDoctor(long id, String mobile, String passwordMd5) {
        return J.obj("id", id, "mobile", mobile, "password", passwordMd5, "nickName", "YH" + id,
                "name", "", "gender", 0, "headImg", "", "hospitalId", 0, "hospitalName", "", "deptId", 0,
                "deptName", "", "titleId", 0, "titleName", "", "regFinished", false, "commendId", 0,
                "certStatus", 0, "certReason", "", "certImages", new JsonArray(), "fee", 0, "timeLimit", 24,
                "questionLimit", 0, "pushSwitch", 0, "firstFreeSwitch", 0, "isPause", 0, "speciality", "",
                "consultHour", "", "isExpert", 0, "tag", "", "introduction", "", "online", 0,
                "createTime", State.now());
    }

    /** The profile as m=info sends it (the keys User.fromWebJSON reads). */
    JsonObject profile(JsonObject d) {
        JsonObject p = J.pick(d, "id", "name", "gender", "headImg", "hospitalId", "hospitalName", "deptId",
                "deptName", "titleId", "titleName", "fee", "timeLimit", "questionLimit", "pushSwitch",
                "firstFreeSwitch", "nickName", "isPause", "speciality", "mobile", "consultHour", "isExpert",
                "tag", "introduction");
        int cert = J.i(d, "certStatus");
        p.addProperty("isVerified", cert == 3 ? 1 : 0);
        p.addProperty("verifyStatus", cert);
        p.addProperty("bank_id", J.i(J.o(d, "bank"), "bankId"));
        p.addProperty("qrCode", mediaUrl("qr_" + J.s(d, "id") + ".png"));
        p.addProperty("phoneService", enabledItems("phoneItems", d) ? 1 : 0);
        p.addProperty("visitService", enabledItems("visitItems", d) ? 1 : 0);
        return p;
    }

    private boolean enabledItems(String coll, JsonObject d) {
        return !state.where(coll, "doctorId", J.s(d, "id"), "enabled", true).isEmpty();
    }

    private JsonObject set(JsonObject d, String key, Object value) {
        d.add(key, J.v(value));
        state.changed();
        return ok();
    }

    private JsonObject updateConsultantInfo(Req r) throws ApiError {
        JsonObject d = doctor(r);
        if (!r.need("consultantId").equals(J.s(d, "id"))) {
            throw new ApiError(EC_PARAM, "账号不符");
        }
        String name = r.need("realName").trim();
        int hospitalId = r.i("hospitalId");
        String hospitalName = hospitalId == -1 && !r.p("custom_name").isEmpty() ? r.p("custom_name") : r.p("hospitalName");
        if (hospitalId == 0 || r.i("deptId") == 0 || r.i("titleId") == 0 || hospitalName.trim().isEmpty()) {
            throw new ApiError(EC_PARAM, "请完善医院、科室和职称");
        }
        String invite = r.p("commend_id").trim();
        if (!invite.isEmpty()) {
            JsonObject by = state.find("doctors", "nickName", invite);
            if (by == null) {
                by = state.find("doctors", "mobile", invite);
            }
            if (by == null || J.s(by, "id").equals(J.s(d, "id"))) {
                throw new ApiError(EC_PARAM, "邀请码无效");
            }
            d.addProperty("commendId", J.i(by, "id"));
        }
        d.addProperty("name", name);
        d.addProperty("hospitalId", hospitalId);
        d.addProperty("hospitalName", hospitalName.trim());
        d.addProperty("deptId", r.i("deptId"));
        d.addProperty("deptName", r.p("deptName"));
        d.addProperty("titleId", r.i("titleId"));
        d.addProperty("titleName", r.p("titleName"));
        d.addProperty("regFinished", true);
        state.changed();
        return ok();
    }

    private JsonObject certStatus(JsonObject d) {
        return item(J.obj("status", J.i(d, "certStatus"), "reason", J.s(d, "certReason")));
    }

    private JsonObject commitVerifyInfo(Req r) throws ApiError {
        JsonObject d = doctor(r);
        if (J.i(d, "certStatus") == 3) {
            throw new ApiError(EC_STATE, "您已通过认证");
        }
        JsonArray images = J.strings(r.need("imagNames"));
        for (JsonElement e : images) {
            if (!FileApi.uploaded(server, e.getAsString())) {
                throw new ApiError(EC_PARAM, "图片不存在: " + e.getAsString());
            }
        }
        d.add("certImages", images);
        d.addProperty("certStatus", 1);
        d.addProperty("certReason", "");
        d.addProperty("certTime", State.now());
        state.changed();
        return ok();
    }

    private JsonObject activityInfoList(Req r) throws ApiError {
        doctor(r);
        List<JsonObject> all = new ArrayList<JsonObject>(state.where("activities", "is_deleted", 0));
        Collections.sort(all, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(J.l(b, "send_time"), J.l(a, "send_time"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject a : all) {
            list.add(a.deepCopy());
        }
        return list(list);
    }

    private JsonObject getQrcode(JsonObject d) {
        return item(J.obj("qrcode", mediaUrl("qr_" + J.s(d, "id") + ".png"), "avatar", J.s(d, "headImg")));
    }
}
