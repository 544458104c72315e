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
 * Backend stand-in (test code, not the real DoctorMobile backend): income and bank card on
 * /consultant (AccountService, ConsultantService.getUserBankInfo/bindBankInfo). State "incomes":
 * id, doctorId, orderId, type (0 consult, 1 visit, 2 phone), customerId, amount, createTime,
 * settled, settleTime (DoctorOrderApi adds one when an order finishes); the card is the
 * doctor's "bank" {bankId, bankName, bankCard, bankBranch, idCard}.
 * - accountInfo -> item {unsettle, settle}
 * - openAccountList(lastOrderId; 0 first) -> item {last_order_id, list [Entry]}: unsettled
 *   entries, newest first, 20 a page below lastOrderId. Entry = {dateline, customer_name, price, title}
 * - closedAccountList(page, pageSize) -> list [{dateline, total_income}], one row per settled month
 * - closedAccountDetail(date = yyyyMM) -> list [Entry] settled in that month
 * - bankInfo -> item {bankId, bankName, bankCardNo, idCardNo (both masked), bankDetail,
 *   encryptBankCard, encryptIdCard (RSA, as the app sends them back when unchanged)}
 * - bindBankCard(bankId, bankCardId, bankName, bankBranch, idCard; card and id RSA-encrypted)
 */
final class AccountApi extends Api {

    private static final String[] TITLES = {"图文咨询", "预约就诊", "电话咨询"};

    AccountApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "accountInfo":
                return accountInfo(doctor(r));
            case "openAccountList":
                return openList(r);
            case "closedAccountList":
                return closedList(r);
            case "closedAccountDetail":
                return closedDetail(r);
            case "bankInfo":
                return bankInfo(doctor(r));
            case "bindBankCard":
                return bindBankCard(r);
            default:
                return null;
        }
    }

    private JsonObject accountInfo(JsonObject d) {
        double open = 0;
        double closed = 0;
        for (JsonObject e : state.where("incomes", "doctorId", J.s(d, "id"))) {
            if (J.b(e, "settled")) {
                closed += J.d(e, "amount");
            } else {
                open += J.d(e, "amount");
            }
        }
        return item(J.obj("unsettle", open, "settle", closed));
    }

    private JsonObject entry(JsonObject e) {
        int type = J.i(e, "type");
        return J.obj("dateline", J.l(e, "createTime"), "price", J.d(e, "amount"),
                "customer_name", J.s(state.find("customers", "id", J.s(e, "customerId")), "name"),
                "title", type >= 0 && type < TITLES.length ? TITLES[type] : "");
    }

    private JsonObject openList(Req r) throws ApiError {
        JsonObject d = doctor(r);
        long last = r.l("lastOrderId");
        JsonArray list = new JsonArray();
        long next = last;
        for (JsonObject e : Paging.newestFirst(state.where("incomes", "doctorId", J.s(d, "id"), "settled", false), "id")) {
            if (list.size() < 20 && (last == 0 || J.l(e, "id") < last)) {
                list.add(entry(e));
                next = J.l(e, "id");
            }
        }
        return item(J.obj("last_order_id", next, "list", list));
    }

    private Map<String, List<JsonObject>> settledByMonth(JsonObject d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
        Map<String, List<JsonObject>> months = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject e : Paging.newestFirst(state.where("incomes", "doctorId", J.s(d, "id"), "settled", true), "settleTime")) {
            String month = f.format(new Date(J.l(e, "settleTime") * 1000));
            if (!months.containsKey(month)) {
                months.put(month, new ArrayList<JsonObject>());
            }
            months.get(month).add(e);
        }
        return months;
    }

    private JsonObject closedList(Req r) throws ApiError {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (List<JsonObject> entries : settledByMonth(doctor(r)).values()) {
            double sum = 0;
            for (JsonObject e : entries) {
                sum += J.d(e, "amount");
            }
            rows.add(J.obj("dateline", J.l(entries.get(0), "settleTime"), "total_income", sum));
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : Paging.page(rows, r.i("page"), r.i("pageSize"))) {
            list.add(o);
        }
        return list(list);
    }

    private JsonObject closedDetail(Req r) throws ApiError {
        List<JsonObject> entries = settledByMonth(doctor(r)).get(r.need("date"));
        JsonArray list = new JsonArray();
        if (entries != null) {
            for (JsonObject e : entries) {
                list.add(entry(e));
            }
        }
        return list(list);
    }

    private static String mask(String s) {
        return s.length() <= 8 ? s : s.substring(0, 4) + s.substring(4, s.length() - 4).replaceAll(".", "*")
                + s.substring(s.length() - 4);
    }

    private JsonObject bankInfo(JsonObject d) {
        JsonObject b = J.o(d, "bank");
        if (J.s(b, "bankCard").isEmpty()) {
            return item(J.obj("bankId", 0, "bankName", "", "bankCardNo", "", "bankDetail", "", "idCardNo", "",
                    "encryptBankCard", "", "encryptIdCard", ""));
        }
        return item(J.obj("bankId", J.i(b, "bankId"), "bankName", J.s(b, "bankName"),
                "bankCardNo", mask(J.s(b, "bankCard")), "bankDetail", J.s(b, "bankBranch"),
                "idCardNo", mask(J.s(b, "idCard")), "encryptBankCard", server.rsa.encrypt(J.s(b, "bankCard")),
                "encryptIdCard", server.rsa.encrypt(J.s(b, "idCard"))));
    }

    private JsonObject bindBankCard(Req r) throws ApiError {
        JsonObject d = doctor(r);
        String card = server.rsa.decrypt(r.need("bankCardId"));
        String id = server.rsa.decrypt(r.need("idCard"));
        if (card == null || !card.matches("\\d{12,19}")) {
            throw new ApiError(EC_PARAM, "银行卡号不正确");
        }
        if (id == null || !id.matches("\\d{15}|\\d{17}[\\dXx]")) {
            throw new ApiError(EC_PARAM, "身份证号不正确");
        }
        JsonObject bank = state.find("banks", "id", r.i("bankId"));
        if (bank == null) {
            throw new ApiError(EC_PARAM, "请选择开户银行");
        }
        d.add("bank", J.obj("bankId", J.i(bank, "id"), "bankName", J.s(bank, "name"), "bankCard", card,
                "bankBranch", r.p("bankBranch"), "idCard", id.toUpperCase()));
        state.changed();
        return ok();
    }
}
