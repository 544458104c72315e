package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): base of the classes that
 * answer one backend path. BackendServer hands each request to the Apis registered for its
 * path, in order, until one answers; handle returns null for an `m` it does not know, so
 * several area classes can share "/consultant". An Api whose path ends with "/" answers every
 * path below it.
 *
 * Envelope (service/http/handler/JsonHttpResponseHandler): HTTP 200 and a JSON object;
 * success true with data under "item" or "list", or success false with errorCode and failDesc.
 */
abstract class Api {

    static final int EC_TOKEN = 10001;      // no token, or an unknown one
    static final int EC_LOGIN = 10002;      // wrong account or password
    static final int EC_REG_NOT_FINISH = 10003; // ErrorCode.EC_REG_NOT_FINISH, sent in item.errorCode of a login
    static final int EC_CODE = 10004;       // wrong or missing SMS code
    static final int EC_EXISTS = 10005;     // mobile already bound to an account
    static final int EC_PARAM = 10006;      // missing or malformed parameter
    static final int EC_AUTH = 10007;       // Auth-Code header does not match the token's account
    static final int EC_NOT_FOUND = 10008;  // no such record for this account
    static final int EC_STATE = 10009;      // the record is not in a state that allows the call
    static final int EC_UNKNOWN = 10099;    // no handler for this path and m

    static final String AUTH_HEADER = "Auth-Code"; // Const.AUTH_HEADER

    protected final BackendServer server;
    protected final State state;

    Api(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** The path this class answers, e.g. "/consultant"; a trailing "/" answers a whole subtree. */
    abstract String path();

    /** The reply for this call, or null when this class does not know the m. */
    abstract JsonObject handle(String m, Req r) throws Exception;

    /**
     * The doctor whose token the request carries (param "token"). When the request also carries
     * the Auth-Code header (RSA of id + "|" + plain password), it must decrypt with our private
     * key to this doctor's id.
     */
    JsonObject doctor(Req r) throws ApiError {
        String token = r.p("token");
        JsonObject tokens = state.map("tokens");
        if (token.isEmpty() || !tokens.has(token)) {
            throw new ApiError(EC_TOKEN, "登录已失效，请重新登录");
        }
        JsonObject d = state.find("doctors", "id", J.s(tokens, token));
        if (d == null) {
            throw new ApiError(EC_TOKEN, "登录已失效，请重新登录");
        }
        String auth = r.header(AUTH_HEADER);
        if (auth != null && !auth.isEmpty()) {
            String plain = server.rsa.decrypt(auth);
            if (plain == null || !plain.startsWith(J.s(d, "id") + "|")) {
                throw new ApiError(EC_AUTH, "身份校验失败，请重新登录");
            }
        }
        return d;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject item(JsonElement item) {
        JsonObject o = ok();
        o.add("item", item);
        return o;
    }

    static JsonObject list(JsonArray list) {
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    static JsonObject fail(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorCode", code);
        o.addProperty("failDesc", desc);
        return o;
    }

    /** A record of the caller's own, by id, or EC_NOT_FOUND. */
    JsonObject own(String coll, String id, JsonObject doctor) throws ApiError {
        JsonObject o = state.find(coll, "id", id, "doctorId", J.s(doctor, "id"));
        if (o == null) {
            throw new ApiError(EC_NOT_FOUND, "记录不存在");
        }
        return o;
    }

    /** The URL under which the server hands out a stored media file. */
    String mediaUrl(String file) {
        return server.site() + "/media/" + file;
    }

    /** Upload names from names or from our own media URLs; each must be an upload. */
    JsonArray names(JsonArray from) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            String n = e.getAsString();
            int media = n.indexOf("/media/");
            if (media >= 0) {
                n = n.substring(media + "/media/".length());
            }
            n = n.replaceAll("^/+", "").replaceAll("\\.(jpg|amr)$", "");
            if (n.isEmpty()) {
                continue;
            }
            if (!FileApi.uploaded(server, n)) {
                throw new ApiError(EC_PARAM, "文件不存在: " + e.getAsString());
            }
            out.add(n);
        }
        return out;
    }
}
