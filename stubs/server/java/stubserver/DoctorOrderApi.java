package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): /doctorOrder
 * (AppointmentService, OrderService). State "orders": id (string), orderNo, doctorId, customerId,
 * type (0 consult, 1 home visit / clinic, 2 phone), price, timeLimit (minutes of a phone call),
 * status (1 booked/open, 2 finished, 4 rejected; consult orders also 5 = under audit, with
 * cause), statusDesc, createTime, scheduleTime (s), startTime/endTime (minutes after 0:00),
 * address, code (6-digit confirm code), rejectReason, case {text, images}. "calls": phone calls
 * (callSid, orderId, status 1 calling / 2 ended, startTime).
 * - getTodayNoticeOrderList -> item {visit[], phone[]} (booked, scheduled today)
 * - getAfterTodayNoticeOrderListByOrderType(type) -> list (booked, from tomorrow on)
 * - orderDetail(id) -> item; rejectOrder(orderId, applyReason, price, operator, type)
 * - phoneCall(orderId) -> item callSid; phoneCallCancel(callSid); phoneCallStatus(callSid,
 *   orderId) -> item {status} (2 once cancelled or after timeLimit minutes, which finishes the order)
 * - getOrderByCode(code) -> item; confireOrder(code) finishes the order and books its income
 * - listConsultOrder(date yyyy-MM, pageNo, pageSize), list(type, date, pageNo, pageSize) ->
 *   list [{id, customerName, type, dateline, createTime, scheduleTime, price, status, statusDesc}]
 *   of orders created in that month, newest first; consultOrderDetail(id) -> item
 */
final class DoctorOrderApi extends Api {

    private static final SecureRandom RANDOM = new SecureRandom();

    DoctorOrderApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/doctorOrder";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "getTodayNoticeOrderList":
                return todayNotices(doctor(r));
            case "getAfterTodayNoticeOrderListByOrderType":
                return laterNotices(doctor(r), r.i("type"));
            case "orderDetail":
                return item(detail(order(r, "id")));
            case "rejectOrder":
                return rejectOrder(r);
            case "phoneCall":
                return phoneCall(r);
            case "phoneCallCancel":
                return phoneCallEnd(r, false);
            case "phoneCallStatus":
                return phoneCallEnd(r, true);
            case "getOrderByCode":
                return item(confirmable(r));
            case "confireOrder":
                return confirmOrder(r);
            case "listConsultOrder":
                return monthList(r, 0);
            case "list":
                return monthList(r, r.i("type"));
            case "consultOrderDetail":
                return consultOrderDetail(r);
            default:
                return null;
        }
    }

    /** Books a new visit (type 1) or phone (type 2) order for the patient, as the patient's app would. */
    static JsonObject book(State state, JsonObject d, JsonObject c, int type, long scheduleTime, int price,
            int startTime, int endTime) throws ApiError {
        if (type != 1 && type != 2 || scheduleTime == 0) {
            throw new ApiError(EC_PARAM, "type 为 1 或 2, scheduleTime 必填");
        }
        String id = String.valueOf(Math.max(state.nextId("orders"), 5001));
        String code;
        do {
            code = String.format("%06d", RANDOM.nextInt(1000000));
        } while (state.find("orders", "code", code) != null);
        return state.add("orders", J.obj("id", id, "orderNo", "YH" + id, "doctorId", J.i(d, "id"),
                "customerId", J.i(c, "id"), "type", type, "price", price, "timeLimit", type == 2 ? 15 : 0,
                "status", 1, "statusDesc", type == 2 ? "待通话" : "待就诊", "createTime", State.now(),
                "scheduleTime", scheduleTime, "startTime", startTime, "endTime", endTime, "address", "",
                "code", code, "rejectReason", "", "case", J.obj("text", "", "images", new JsonArray())));
    }

    private JsonObject order(Req r, String key) throws ApiError {
        JsonObject d = doctor(r);
        return own("orders", r.need(key), d);
    }

    private List<JsonObject> orders(JsonObject d, final boolean byScheduleAsc) {
        List<JsonObject> l = new ArrayList<JsonObject>(state.where("orders", "doctorId", J.s(d, "id")));
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return byScheduleAsc ? Long.compare(J.l(a, "scheduleTime"), J.l(b, "scheduleTime"))
                        : Long.compare(J.l(b, "createTime"), J.l(a, "createTime"));
            }
        });
        return l;
    }

    private JsonObject notice(JsonObject o) {
        JsonObject n = J.pick(o, "id", "customerId", "price", "timeLimit", "type", "createTime", "scheduleTime", "status");
        n.addProperty("customerName", customerName(o));
        return n;
    }

    private String customerName(JsonObject o) {
        return J.s(state.find("customers", "id", J.s(o, "customerId")), "name");
    }

    private JsonObject todayNotices(JsonObject d) {
        long from = State.today();
        JsonArray visit = new JsonArray();
        JsonArray phone = new JsonArray();
        for (JsonObject o : orders(d, true)) {
            long t = J.l(o, "scheduleTime");
            if (J.i(o, "type") != 0 && J.i(o, "status") == 1 && t >= from && t < from + 86400) {
                (J.i(o, "type") == 2 ? phone : visit).add(notice(o));
            }
        }
        return item(J.obj("visit", visit, "phone", phone));
    }

    private JsonObject laterNotices(JsonObject d, int type) {
        JsonArray list = new JsonArray();
        for (JsonObject o : orders(d, true)) {
            if (J.i(o, "type") == type && J.i(o, "status") == 1 && J.l(o, "scheduleTime") >= State.today() + 86400) {
                list.add(notice(o));
            }
        }
        return list(list);
    }

    private JsonObject detail(JsonObject o) {
        JsonObject c = state.find("customers", "id", J.s(o, "customerId"));
        JsonObject d = state.find("doctors", "id", J.s(o, "doctorId"));
        JsonObject item = J.pick(o, "id", "customerId", "orderNo", "startTime", "endTime", "price", "timeLimit",
                "type", "status", "createTime", "scheduleTime", "address", "rejectReason", "case");
        item.addProperty("consultantId", J.i(o, "doctorId"));
        item.addProperty("consultantName", J.s(d, "name"));
        item.addProperty("customerName", J.s(c, "name"));
        item.addProperty("mobile", J.s(c, "mobile"));
        item.addProperty("ownerName", J.s(c, "name"));
        item.addProperty("ownerMobile", J.s(c, "mobile"));
        item.addProperty("statusName", J.s(o, "statusDesc"));
        item.addProperty("cancelType", J.i(o, "cancelType"));
        item.addProperty("takeTime", J.i(o, "takeTime"));
        item.addProperty("score", J.i(o, "score"));
        item.addProperty("caseId", J.s(o, "caseId"));
        item.addProperty("membershipCard", J.s(o, "membershipCard"));
        item.addProperty("addressId", J.s(o, "addressId"));
        return item;
    }

    private JsonObject rejectOrder(Req r) throws ApiError {
        JsonObject o = order(r, "orderId");
        if (J.i(o, "type") == 0 || J.i(o, "status") != 1) {
            throw new ApiError(EC_STATE, "该订单当前不能拒绝");
        }
        o.addProperty("status", 4);
        o.addProperty("statusDesc", "已拒绝");
        o.addProperty("rejectReason", r.need("applyReason"));
        o.addProperty("rejectOperator", r.p("operator"));
        o.addProperty("rejectTime", State.now());
        state.changed();
        return ok();
    }

    private JsonObject phoneCall(Req r) throws ApiError {
        JsonObject o = order(r, "orderId");
        if (J.i(o, "type") != 2 || J.i(o, "status") != 1) {
            throw new ApiError(EC_STATE, "该订单当前不能呼叫");
        }
        String sid = "CA" + Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(RANDOM.nextInt(0x10000));
        state.add("calls", J.obj("id", state.nextId("calls"), "callSid", sid, "orderId", J.s(o, "id"),
                "doctorId", J.i(o, "doctorId"), "status", 1, "startTime", State.now()));
        return item(J.v(sid));
    }

    private JsonObject phoneCallEnd(Req r, boolean statusOnly) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject call = state.find("calls", "callSid", r.need("callSid"), "doctorId", J.s(d, "id"));
        if (call == null) {
            throw new ApiError(EC_NOT_FOUND, "通话不存在");
        }
        JsonObject o = state.find("orders", "id", J.s(call, "orderId"));
        if (J.i(call, "status") == 1) {
            if (!statusOnly) {
                call.addProperty("status", 2);
                call.addProperty("endTime", State.now());
                state.changed();
            } else if (State.now() - J.l(call, "startTime") >= J.i(o, "timeLimit") * 60L) {
                call.addProperty("status", 2);
                call.addProperty("endTime", State.now());
                o.addProperty("status", 2);
                o.addProperty("statusDesc", "已完成");
                income(o);
                state.changed();
            }
        }
        return statusOnly ? item(J.obj("status", J.i(call, "status"))) : ok();
    }

    private JsonObject confirmable(Req r) throws ApiError {
        JsonObject d = doctor(r);
        JsonObject o = state.find("orders", "doctorId", J.s(d, "id"), "code", r.need("code").trim());
        if (o == null || J.i(o, "type") == 0) {
            throw new ApiError(EC_NOT_FOUND, "验证码无效");
        }
        if (J.i(o, "status") != 1) {
            throw new ApiError(EC_STATE, "该订单" + J.s(o, "statusDesc"));
        }
        JsonObject item = J.pick(o, "id", "customerId", "price", "timeLimit", "type", "createTime", "scheduleTime",
                "status", "startTime", "endTime");
        JsonObject c = state.find("customers", "id", J.s(o, "customerId"));
        item.addProperty("consultantId", J.i(d, "id"));
        item.addProperty("consultantName", J.s(d, "name"));
        item.addProperty("customerName", J.s(c, "name"));
        item.addProperty("mobile", J.s(c, "mobile"));
        item.addProperty("refundStatus", 0);
        item.addProperty("addressId", J.s(o, "addressId"));
        item.addProperty("caseId", J.s(o, "caseId"));
        return item;
    }

    private JsonObject confirmOrder(Req r) throws ApiError {
        JsonObject item = confirmable(r);
        JsonObject o = state.find("orders", "id", J.s(item, "id"));
        o.addProperty("status", 2);
        o.addProperty("statusDesc", "已完成");
        o.addProperty("confirmTime", State.now());
        income(o);
        state.changed();
        return ok();
    }

    /** A finished order's price becomes an unsettled income entry of its doctor. */
    private void income(JsonObject o) {
        if (J.i(o, "price") > 0) {
            state.add("incomes", J.obj("id", state.nextId("incomes"), "doctorId", J.i(o, "doctorId"),
                    "orderId", J.s(o, "id"), "type", J.i(o, "type"), "customerId", J.i(o, "customerId"),
                    "amount", J.i(o, "price"), "createTime", State.now(), "settled", false, "settleTime", 0));
        }
    }

    private JsonObject monthList(Req r, int type) throws ApiError {
        JsonObject d = doctor(r);
        long from;
        try {
            from = new SimpleDateFormat("yyyy-MM").parse(r.need("date")).getTime() / 1000;
        } catch (ParseException e) {
            throw new ApiError(EC_PARAM, "参数错误: date");
        }
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(from * 1000);
        next.add(Calendar.MONTH, 1);
        long to = next.getTimeInMillis() / 1000;
        int page = Math.max(1, r.i("pageNo"));
        int size = r.i("pageSize") > 0 ? r.i("pageSize") : 20;
        List<JsonObject> match = new ArrayList<JsonObject>();
        for (JsonObject o : orders(d, false)) {
            if (J.i(o, "type") == type && J.l(o, "createTime") >= from && J.l(o, "createTime") < to) {
                match.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (int n = (page - 1) * size; n < Math.min(match.size(), page * size); n++) {
            JsonObject o = match.get(n);
            JsonObject row = J.pick(o, "id", "type", "createTime", "scheduleTime", "status", "statusDesc");
            row.addProperty("customerName", customerName(o));
            row.addProperty("dateline", J.l(o, "createTime"));
            row.addProperty("price", J.d(o, "price"));
            list.add(row);
        }
        return list(list);
    }

    private JsonObject consultOrderDetail(Req r) throws ApiError {
        JsonObject o = order(r, "id");
        JsonObject item = J.pick(o, "id", "createTime", "status", "statusDesc");
        item.addProperty("customerName", customerName(o));
        item.addProperty("price", J.d(o, "price"));
        item.addProperty("cause", J.s(o, "cause"));
        return item(item);
    }
}
