package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the test and admin hooks
 * under /_stub/ (not part of the real backend's interface).
 * - POST /_stub/reset            state back to the seed, outbox emptied
 * - GET  /_stub/outbox[?mobile=] sent SMS codes: list [{mobile, code}], oldest first
 * - GET  /_stub/state            the whole state as item (for tests to check writes)
 * - POST /_stub/push-notice      orderId=<id> pushes that order's notice over the WebSocket; or,
 *                                without orderId, doctorId, customerId, type (1 visit, 2 phone),
 *                                scheduleTime (s) [, price, startTime, endTime] first book a new
 *                                order, as a patient would, and push it. item {order, delivered}
 * - GET  /_stub/xmpp-auth?user=&pass=  for stubs/xmpp/mod_auth_doctormobile.lua: doctor
 *                                "1_<id>" with the app's auth code, patient "0_<id>" with the
 *                                seeded password; without pass, whether the user exists.
 */
final class StubApi extends Api {

    StubApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/_stub/";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        String hook = r.path.substring(path().length());
        if ("reset".equals(hook)) {
            state.reset();
            Files.deleteIfExists(outbox(server));
            return ok();
        } else if ("outbox".equals(hook)) {
            JsonArray list = new JsonArray();
            if (Files.exists(outbox(server))) {
                for (String line : Files.readAllLines(outbox(server), StandardCharsets.UTF_8)) {
                    String[] p = line.trim().split(" ");
                    if (p.length == 2 && (r.p("mobile").isEmpty() || r.p("mobile").equals(p[0]))) {
                        list.add(J.obj("mobile", p[0], "code", p[1]));
                    }
                }
            }
            return list(list);
        } else if ("state".equals(hook)) {
            return item(state.root().deepCopy());
        } else if ("push-notice".equals(hook)) {
            return pushNotice(r);
        } else if ("xmpp-auth".equals(hook)) {
            return xmppAuth(r.p("user"), r.has("pass") ? r.p("pass") : null)
                    ? ok() : fail(EC_LOGIN, "xmpp auth refused");
        }
        return null;
    }

    static Path outbox(BackendServer server) {
        return server.dataDir.resolve("outbox.txt");
    }

    private JsonObject pushNotice(Req r) throws ApiError {
        JsonObject order;
        if (r.has("orderId")) {
            order = state.find("orders", "id", r.p("orderId"));
            if (order == null) {
                throw new ApiError(EC_NOT_FOUND, "订单不存在");
            }
        } else {
            JsonObject d = state.find("doctors", "id", r.need("doctorId"));
            JsonObject c = state.find("customers", "id", r.need("customerId"));
            if (d == null || c == null) {
                throw new ApiError(EC_NOT_FOUND, "医生或患者不存在");
            }
            order = DoctorOrderApi.book(state, d, c, r.i("type"), r.l("scheduleTime"), r.i("price"),
                    r.i("startTime"), r.i("endTime"));
        }
        JsonObject d = state.find("doctors", "id", J.s(order, "doctorId"));
        JsonObject c = state.find("customers", "id", J.s(order, "customerId"));
        JsonObject notice = J.obj("type", "order", "order_type", J.i(order, "type"),
                "start_time", J.l(order, "startTime"), "price", J.i(order, "price"),
                "schedule_time", J.l(order, "scheduleTime"), "create_time", J.l(order, "createTime"),
                "customer_name", J.s(c, "name"));
        JsonArray message = new JsonArray();
        message.add(notice);
        int n = server.socket.push(J.s(d, "nickName") + "_" + J.s(d, "id"), J.obj("message", message));
        return item(J.obj("order", order.deepCopy(), "delivered", n));
    }

    private boolean xmppAuth(String user, String pass) {
        if (user.startsWith("1_")) {
            JsonObject d = state.find("doctors", "id", user.substring(2));
            if (d == null || pass == null) {
                return d != null;
            }
            String plain = server.rsa.decrypt(pass);
            return plain != null && plain.startsWith(J.s(d, "id") + "|")
                    && AuthApi.passwordMatches(d, AuthApi.md5(plain.substring(plain.indexOf('|') + 1)));
        } else if (user.startsWith("0_")) {
            JsonObject c = state.find("customers", "id", user.substring(2));
            return c != null && (pass == null || J.s(c, "password").equals(pass));
        }
        return false;
    }
}
