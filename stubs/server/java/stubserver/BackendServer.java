package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend). One small HTTP server on
 * 127.0.0.1 that answers the paths and `m` values the app's service/http/* classes send, from a
 * JSON state (State) that starts from stubs/server/seed.json and changes with every write; plus
 * the order-notice WebSocket (NoticeSocket) that task/background/SocketTask reads.
 *
 * Run: java -cp <test classes + gson + Java-WebSocket> stubserver.BackendServer
 *        --port 18080 --ws-port 18081 --data <dir> --seed stubs/server/seed.json
 *        [--key stubs/server/rsa_private_key.pem]  (default: beside the seed)
 * The data dir keeps state.json, outbox.txt (one "mobile code" line per SMS) and media/ (uploads).
 * In a test JVM: new BackendServer(port, dataDir, seed, key).start(wsPort) ... stop().
 * Each area of the backend is one Api class; add a new one to the list in the constructor.
 */
public final class BackendServer {

    final State state;
    final Rsa rsa;
    final Path dataDir;
    final Path seedDir;
    final int port;
    NoticeSocket socket;
    private final List<Api> apis = new ArrayList<Api>();
    private HttpServer http;

    public BackendServer(int port, Path dataDir, Path seed, Path key) throws IOException {
        this.port = port;
        this.dataDir = dataDir;
        this.seedDir = seed.toAbsolutePath().getParent();
        Files.createDirectories(dataDir.resolve("media"));
        this.state = new State(seed, dataDir);
        this.rsa = new Rsa(key);
        apis.add(new StubApi(this));
        apis.add(new FileApi(this));
        apis.add(new AuthApi(this));
        apis.add(new ConsultantApi(this));
        apis.add(new BaseDataApi(this));
        apis.add(new CustomerApi(this));
        apis.add(new SessionApi(this));
        apis.add(new DoctorOrderApi(this));
        apis.add(new CasebookApi(this));
        apis.add(new FollowUpApi(this));
        apis.add(new MassApi(this));
        apis.add(new PlusApi(this));
        apis.add(new AccountApi(this));
        apis.add(new SettingsApi(this));
        apis.add(new VisitApi(this));
        apis.add(new PhoneApi(this));
        apis.add(new ServiceApi(this));
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        int wsPort = 18081;
        Path data = Paths.get("target/stub-server");
        Path seed = Paths.get("stubs/server/seed.json");
        Path key = null;
        for (int n = 0; n + 1 < args.length; n += 2) {
            if ("--port".equals(args[n])) {
                port = Integer.parseInt(args[n + 1]);
            } else if ("--ws-port".equals(args[n])) {
                wsPort = Integer.parseInt(args[n + 1]);
            } else if ("--data".equals(args[n])) {
                data = Paths.get(args[n + 1]);
            } else if ("--seed".equals(args[n])) {
                seed = Paths.get(args[n + 1]);
            } else if ("--key".equals(args[n])) {
                key = Paths.get(args[n + 1]);
            }
        }
        if (key == null) {
            key = seed.toAbsolutePath().getParent().resolve("rsa_private_key.pem");
        }
        final BackendServer s = new BackendServer(port, data, seed, key);
        s.start(wsPort);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                s.stop();
            }
        });
    }

    public void start(int wsPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        socket = new NoticeSocket(new InetSocketAddress("127.0.0.1", wsPort));
        socket.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + ", websocket ws://127.0.0.1:" + wsPort
                + ", data " + dataDir.toAbsolutePath());
    }

    public void stop() {
        try {
            socket.stop();
        } catch (Exception e) {
            System.err.println("websocket stop: " + e);
        }
        http.stop(0);
        System.out.println("backend stand-in stopped");
    }

    String site() {
        return "http://127.0.0.1:" + port;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                FileApi.serveMedia(this, ex, path.substring("/media/".length()));
                return;
            }
            if (Pages.serves(ex.getRequestMethod(), path)) {
                Pages.serve(this, ex, path);
                return;
            }
            Req r = Req.parse(ex);
            JsonObject out;
            synchronized (state) {
                out = dispatch(r);
                state.save();
            }
            System.out.println(r.method + " " + path + " m=" + r.p("m") + " -> "
                    + (out.get("success").getAsBoolean() ? "ok" : "fail " + out.get("errorCode") + " " + out.get("failDesc")));
            send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8",
                    Api.fail(500, "服务器内部错误: " + t).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject dispatch(Req r) throws Exception {
        String m = r.p("m");
        for (Api api : apis) {
            String p = api.path();
            if (!(p.endsWith("/") ? r.path.startsWith(p) : r.path.equals(p) || r.path.equals(p + "/"))) {
                continue;
            }
            try {
                JsonObject out = api.handle(m, r);
                if (out != null) {
                    return out;
                }
            } catch (ApiError e) {
                return Api.fail(e.code, e.getMessage());
            }
        }
        return Api.fail(Api.EC_UNKNOWN, "未知接口: " + r.path + " m=" + m);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
