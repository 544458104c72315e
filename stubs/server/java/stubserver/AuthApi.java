package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): /auth, called by
 * ConsultantService (LoginTask, RegBaseInfoTask, ForgetPasswordTask, ChangePhoneTask).
 * - login(account, password=MD5 hex) -> item {id, token, errorCode: 0 | 10003 (registration step 2
 *   unfinished; LoginTask reads it from item of a success reply and opens RegDetailInfoActivity)};
 *   marks the doctor online (1) until m=offline
 * - sendValidCode(mobile, type=sms) -> a 6-digit code, written to <data>/outbox.txt as "mobile code"
 * - register(mobile, password, code, source) -> item {customerId, token, nickName}
 * - setPwd(mobile, code, password)
 * Passwords in the state are plain text or lower-case MD5 hex (32 hex digits).
 */
final class AuthApi extends Api {

    private static final SecureRandom RANDOM = new SecureRandom();

    AuthApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/auth";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "login":
                return login(r);
            case "sendValidCode":
                return sendValidCode(r);
            case "register":
                return register(r);
            case "setPwd":
                return setPwd(r);
            default:
                return null;
        }
    }

    private JsonObject login(Req r) throws ApiError {
        String account = r.need("account").trim();
        JsonObject d = state.find("doctors", "mobile", account);
        if (d == null) {
            d = state.find("doctors", "nickName", account);
        }
        if (d == null) {
            throw new ApiError(EC_LOGIN, "账号不存在");
        }
        if (!passwordMatches(d, r.p("password"))) {
            throw new ApiError(EC_LOGIN, "密码错误");
        }
        boolean finished = J.b(d, "regFinished");
        d.addProperty("online", 1); // m=offline (MainTabActivity.onStop) sets it back to 0
        return item(J.obj("id", J.i(d, "id"), "token", issueToken(state, d),
                "errorCode", finished ? 0 : EC_REG_NOT_FINISH, "msg", finished ? "" : "请完善注册信息"));
    }

    private JsonObject sendValidCode(Req r) throws Exception {
        String mobile = r.need("mobile").trim();
        if (!mobile.matches("\\d{11}")) {
            throw new ApiError(EC_PARAM, "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        state.map("validCodes").addProperty(mobile, code);
        state.changed();
        Files.writeString(StubApi.outbox(server), mobile + " " + code + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return item(new JsonObject());
    }

    private JsonObject register(Req r) throws ApiError {
        String mobile = r.need("mobile").trim();
        String password = r.need("password");
        if (state.find("doctors", "mobile", mobile) != null) {
            throw new ApiError(EC_EXISTS, "该手机号已注册");
        }
        checkCode(state, mobile, r.p("code"));
        long id = Math.max(state.nextId("doctors"), 100001);
        JsonObject d = ConsultantApi.newDoctor(id, mobile, password.toLowerCase());
        d.addProperty("source", r.p("source"));
        state.add("doctors", d);
        return item(J.obj("customerId", id, "token", issueToken(state, d), "nickName", J.s(d, "nickName")));
    }

    private JsonObject setPwd(Req r) throws ApiError {
        String mobile = r.need("mobile").trim();
        String password = r.need("password");
        JsonObject d = state.find("doctors", "mobile", mobile);
        if (d == null) {
            throw new ApiError(EC_NOT_FOUND, "该手机号未注册");
        }
        checkCode(state, mobile, r.p("code"));
        d.addProperty("password", password.toLowerCase());
        state.changed();
        return ok();
    }

    /** Checks and uses up the last code sent to this mobile. */
    static void checkCode(State state, String mobile, String code) throws ApiError {
        JsonObject codes = state.map("validCodes");
        if (code.trim().isEmpty() || !code.trim().equals(J.s(codes, mobile))) {
            throw new ApiError(EC_CODE, "验证码错误");
        }
        codes.remove(mobile);
        state.changed();
    }

    static String issueToken(State state, JsonObject doctor) {
        String token = String.format("%032x", new BigInteger(128, RANDOM));
        state.map("tokens").addProperty(token, J.i(doctor, "id"));
        state.changed();
        return token;
    }

    /** Whether the MD5 hex matches the account's password (stored plain or as MD5 hex). */
    static boolean passwordMatches(JsonObject account, String md5hex) {
        String stored = J.s(account, "password");
        String storedMd5 = stored.matches("[0-9a-fA-F]{32}") ? stored.toLowerCase() : md5(stored);
        return !md5hex.isEmpty() && storedMd5.equals(md5hex.toLowerCase());
    }

    static String md5(String plain) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
