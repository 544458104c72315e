package stubserver;

import com.google.gson.JsonObject;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): profile and consult settings
 * on /consultant (ConsultantService). Each write lands on the doctor's record under the name
 * m=info reads it back with (realName -> name, imageName -> headImg, outPatientTime ->
 * consultHour, price -> fee, questionNum -> questionLimit, hours -> timeLimit, firstFreeEnable ->
 * firstFreeSwitch, pauseEnable -> isPause, pushEnable -> pushSwitch, kept as sent).
 * - updateAvatar(imageName = upload name) -> item {avatar: full URL}
 * - updateRealName, updateHospital (-1 = typed-in name), updateDept, updateTitle: refused once
 *   the doctor is certified
 * - setSpeciality, outPatientTimeSave (csv of "dayslot" tags 11..73), updateMobile(code, mobile),
 *   pushSwitch(pushEnable)
 * - setConsultPrice(price), setConsultQuestionLimit(questionNum), setConsultTimeLimit(hours),
 *   setFirstFreeSwitch(firstFreeEnable), setPauseSwitch(pauseEnable): certified doctors only
 */
final class SettingsApi extends Api {

    SettingsApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "updateAvatar":
                return updateAvatar(r);
            case "updateRealName":
                return set(uncertified(r), "name", r.need("realName").trim());
            case "updateHospital":
                return updateHospital(r);
            case "updateDept":
                return set(uncertified(r), "deptId", r.i("deptId"), "deptName", r.need("deptName"));
            case "updateTitle":
                return set(uncertified(r), "titleId", r.i("titleId"), "titleName", r.need("titleName"));
            case "setSpeciality":
                return set(doctor(r), "speciality", r.need("speciality").trim());
            case "outPatientTimeSave":
                return outPatientTime(r);
            case "updateMobile":
                return updateMobile(r);
            case "pushSwitch":
                return set(doctor(r), "pushSwitch", r.i("pushEnable"));
            case "setConsultPrice":
                return set(certified(r), "fee", nonNegative(r, "price"));
            case "setConsultQuestionLimit":
                return set(certified(r), "questionLimit", nonNegative(r, "questionNum"));
            case "setConsultTimeLimit":
                return set(certified(r), "timeLimit", positive(r, "hours"));
            case "setFirstFreeSwitch":
                return set(certified(r), "firstFreeSwitch", flag(r, "firstFreeEnable"));
            case "setPauseSwitch":
                return set(certified(r), "isPause", flag(r, "pauseEnable"));
            default:
                return null;
        }
    }

    /** Sets the key/value pairs on the doctor's record and answers ok. */
    private JsonObject set(JsonObject d, Object... kv) {
        for (int n = 0; n + 1 < kv.length; n += 2) {
            d.add((String) kv[n], J.v(kv[n + 1]));
        }
        state.changed();
        return ok();
    }

    private JsonObject uncertified(Req r) throws ApiError {
        JsonObject d = doctor(r);
        if (J.i(d, "certStatus") == 3) {
            throw new ApiError(EC_STATE, "已认证的医生不能修改此项");
        }
        return d;
    }

    private JsonObject certified(Req r) throws ApiError {
        JsonObject d = doctor(r);
        if (J.i(d, "certStatus") != 3) {
            throw new ApiError(EC_STATE, "请先完成认证");
        }
        return d;
    }

    private static int nonNegative(Req r, String k) throws ApiError {
        if (r.need(k).isEmpty() || r.i(k) < 0) {
            throw new ApiError(EC_PARAM, "数值不正确: " + k);
        }
        return r.i(k);
    }

    private static int positive(Req r, String k) throws ApiError {
        if (nonNegative(r, k) == 0) {
            throw new ApiError(EC_PARAM, "数值不正确: " + k);
        }
        return r.i(k);
    }

    private static int flag(Req r, String k) throws ApiError {
        if (r.i(k) != 0 && r.i(k) != 1) {
            throw new ApiError(EC_PARAM, "参数错误: " + k);
        }
        return r.i(k);
    }

    private JsonObject updateAvatar(Req r) throws ApiError {
        JsonObject d = doctor(r);
        String name = r.need("imageName");
        if (!FileApi.uploaded(server, name)) {
            throw new ApiError(EC_PARAM, "图片不存在: " + name);
        }
        String url = mediaUrl(name + ".jpg");
        d.addProperty("headImg", url);
        state.changed();
        return item(J.obj("avatar", url));
    }

    private JsonObject updateHospital(Req r) throws ApiError {
        JsonObject d = uncertified(r);
        int id = r.i("hospitalId");
        String name = r.need("hospitalName").trim();
        if (id != -1 && state.find("hospitals", "id", id) == null) {
            throw new ApiError(EC_PARAM, "医院不存在");
        }
        d.addProperty("hospitalId", id);
        d.addProperty("hospitalName", name);
        state.changed();
        return ok();
    }

    private JsonObject outPatientTime(Req r) throws ApiError {
        JsonObject d = doctor(r);
        String csv = r.p("outPatientTime").trim();
        if (!csv.isEmpty() && !csv.matches("[1-7][1-3](,[1-7][1-3])*")) {
            throw new ApiError(EC_PARAM, "门诊时间格式不正确");
        }
        return set(d, "consultHour", csv);
    }

    private JsonObject updateMobile(Req r) throws ApiError {
        JsonObject d = doctor(r);
        String mobile = r.need("mobile").trim();
        JsonObject other = state.find("doctors", "mobile", mobile);
        if (other != null && other != d) {
            throw new ApiError(EC_EXISTS, "该手机号已被使用");
        }
        AuthApi.checkCode(state, mobile, r.p("code"));
        return set(d, "mobile", mobile);
    }
}
