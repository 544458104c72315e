package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the web pages the app opens
 * from res/values/strings.xml, kept as files in stubs/server/pages.
 * - GET / (text_connect_web) -> index.html
 * - GET /page/<name>.html (url_function, url_protocol, url_question) -> <name>.html
 * - GET /share?name=<nickName> (text_share_url, the shared invitation) -> share.html with the
 *   inviting doctor's name filled in
 */
final class Pages {

    private Pages() {
    }

    static boolean serves(String method, String path) {
        return "GET".equals(method) && (path.equals("/") || path.equals("/share") || path.startsWith("/page/"));
    }

    static void serve(BackendServer server, HttpExchange ex, String path) throws IOException {
        String file = path.equals("/") ? "index.html" : path.equals("/share") ? "share.html" : path.substring("/page/".length());
        Path p = server.seedDir.resolve("pages").resolve(file);
        if (file.contains("/") || file.contains("..") || !Files.isRegularFile(p)) {
            System.out.println("GET " + path + " -> 404");
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        if (file.equals("share.html")) {
            String name = Req.parse(ex).p("name");
            JsonObject d;
            synchronized (server.state) {
                d = server.state.find("doctors", "nickName", name);
            }
            html = html.replace("{doctor}", d == null ? "您的同行" : J.s(d, "name") + "医生").replace("{name}", name);
        }
        System.out.println("GET " + path + " -> " + file);
        BackendServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
