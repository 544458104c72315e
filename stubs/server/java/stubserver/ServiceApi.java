package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the older REST-style paths
 * under /service/ (no m parameter).
 * - /service/consultant/commend/closed/account/ -> item: referral income (state
 *   "commendReward" per referred doctor who is certified)
 * - /service/consultant/commend/verified|unverified/list/p/<page>_<size>/ -> list [{name, time,
 *   avatar (image key: imageSite + "//" + avatar + ".jpg")}] of doctors who gave my nickName or
 *   mobile as invite code, certified or not
 * - /service/followup/customer/list/p/<createTime>_<size>/ -> list [{customerId, dateline}]
 *   (patients with follow-up plans, latest plan creation first, dateline before the cursor)
 * - /service/consultant/order/info/p/<yyyyMM>/ -> item {orderCount, income} of orders created in
 *   that month
 */
final class ServiceApi extends Api {

    ServiceApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/service/";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        String p = r.path.endsWith("/") ? r.path : r.path + "/";
        if (p.equals("/service/consultant/commend/closed/account/")) {
            JsonObject d = doctor(r);
            int n = state.where("doctors", "commendId", J.s(d, "id"), "certStatus", 3).size();
            return item(J.v(n * J.i(state.root(), "commendReward")));
        } else if (p.matches("/service/consultant/commend/(un)?verified/list/p/\\d+_\\d+/")) {
            return referred(doctor(r), !p.contains("unverified"), p.replaceAll(".*/p/(\\d+)_(\\d+)/", "$1 $2").split(" "));
        } else if (p.matches("/service/followup/customer/list/p/\\d+_\\d+/")) {
            return followUpCustomers(doctor(r), p.replaceAll(".*/p/(\\d+)_(\\d+)/", "$1 $2").split(" "));
        } else if (p.matches("/service/consultant/order/info/p/\\d{6}/")) {
            return orderInfo(doctor(r), p.replaceAll(".*/p/(\\d{6})/", "$1"));
        }
        return null;
    }

    private JsonObject referred(JsonObject d, boolean verified, String[] paging) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : Paging.newestFirst(state.where("doctors", "commendId", J.s(d, "id")), "createTime")) {
            if ((J.i(o, "certStatus") == 3) == verified) {
                rows.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : Paging.page(rows, Integer.parseInt(paging[0]), Integer.parseInt(paging[1]))) {
            String img = J.s(o, "headImg");
            String key = img.contains("/media/") ? img.substring(img.indexOf("/media/") + 7).replaceAll("\\.\\w+$", "") : "";
            list.add(J.obj("name", J.s(o, "name").isEmpty() ? J.s(o, "nickName") : J.s(o, "name"),
                    "time", J.l(o, "createTime"), "avatar", key));
        }
        return list(list);
    }

    private JsonObject followUpCustomers(JsonObject d, String[] paging) {
        Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
        for (JsonObject p : Paging.newestFirst(state.where("plans", "doctorId", J.s(d, "id")), "createTime")) {
            if (!latest.containsKey(J.s(p, "customerId"))) {
                latest.put(J.s(p, "customerId"), J.obj("customerId", J.i(p, "customerId"), "dateline", J.l(p, "createTime")));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : Paging.before(new ArrayList<JsonObject>(latest.values()), "dateline",
                Long.parseLong(paging[0]), Integer.parseInt(paging[1]))) {
            list.add(o);
        }
        return list(list);
    }

    private JsonObject orderInfo(JsonObject d, String month) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
        int count = 0;
        double income = 0;
        for (JsonObject o : state.where("orders", "doctorId", J.s(d, "id"))) {
            if (f.format(new Date(J.l(o, "createTime") * 1000)).equals(month)) {
                count++;
                income += J.i(o, "status") == 2 ? J.d(o, "price") : 0;
            }
        }
        return item(J.obj("orderCount", count, "income", income));
    }
}
