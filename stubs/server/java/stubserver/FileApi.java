package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): uploads and media.
 * - POST /file?m=upload&type=img|voice&token=T, multipart part "uploadFile" (MediaService,
 *   ConsultantService, CasebookService, FollowUpService) -> {"success":true, "path":name,
 *   "item":name}; name has no extension and no '/', the file is kept as <data>/media/name.jpg|.amr.
 * - GET /media/<name>: the app fetches imageSite + "//" + name + ".jpg|.amr"; full URLs in the
 *   state (avatars, banners, case images) point here too. Looked up in <data>/media, then in
 *   stubs/server/media (seed files), also with ".png"/".jpg" added or swapped (patient avatars
 *   are stored as a base URL to which the app appends "96"; seed pictures are PNG files). "qr_<doctorId>.png" is drawn from the
 *   doctor's record (the card picture of m=getQrcode).
 */
final class FileApi extends Api {

    private static final SecureRandom RANDOM = new SecureRandom();

    FileApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/file";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        if (!"upload".equals(m)) {
            return null;
        }
        JsonObject d = doctor(r);
        String ext = "img".equals(r.p("type")) ? ".jpg" : "voice".equals(r.p("type")) ? ".amr" : null;
        if (ext == null) {
            throw new ApiError(EC_PARAM, "不支持的文件类型: " + r.p("type"));
        }
        byte[] data = r.files.get("uploadFile");
        if (data == null || data.length == 0) {
            throw new ApiError(EC_PARAM, "缺少上传文件 uploadFile");
        }
        String name = "u" + J.s(d, "id") + "_" + System.currentTimeMillis() + "_" + Integer.toHexString(RANDOM.nextInt(0x10000));
        Files.write(server.dataDir.resolve("media").resolve(name + ext), data);
        JsonObject out = ok();
        out.addProperty("path", name);
        out.addProperty("item", name);
        return out;
    }

    /** Whether an uploaded image or voice of this name exists, or a seed picture of it. */
    static boolean uploaded(BackendServer server, String name) {
        return Files.exists(server.dataDir.resolve("media").resolve(name + ".jpg"))
                || Files.exists(server.dataDir.resolve("media").resolve(name + ".amr"))
                || Files.exists(server.seedDir.resolve("media").resolve(name + ".png"));
    }

    static void serveMedia(BackendServer server, HttpExchange ex, String name) throws IOException {
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        byte[] body = null;
        if (name.matches("qr_\\d+\\.png")) {
            JsonObject d;
            synchronized (server.state) {
                d = server.state.find("doctors", "id", name.substring(3, name.length() - 4));
            }
            body = d == null ? null : drawCard(d);
        } else if (!name.contains("..") && !name.isEmpty()) {
            for (Path dir : new Path[] {server.dataDir.resolve("media"), server.seedDir.resolve("media")}) {
                String base = name.replaceAll("\\.(jpg|png)$", "");
                for (String n : new String[] {name, name + ".png", name + ".jpg", base + ".png", base + ".jpg"}) {
                    if (body == null && Files.isRegularFile(dir.resolve(n))) {
                        body = Files.readAllBytes(dir.resolve(n));
                    }
                }
            }
        }
        System.out.println("GET /media/" + name + " -> " + (body == null ? "404" : body.length + " bytes"));
        if (body == null) {
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            BackendServer.send(ex, 200, type(name, body), body);
        }
    }

    private static String type(String name, byte[] b) {
        if (name.endsWith(".amr")) {
            return "audio/amr";
        }
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') {
            return "image/png";
        }
        if (b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) {
            return "image/jpeg";
        }
        return name.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
    }

    /** A card picture for the doctor: a block pattern from the card text, not a real QR code. */
    private static byte[] drawCard(JsonObject d) throws IOException {
        String text = "doctormobile:" + J.s(d, "nickName") + ":" + J.s(d, "id");
        int cells = 21;
        int size = 10;
        BufferedImage img = new BufferedImage((cells + 2) * size, (cells + 2) * size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        byte[] hash = AuthApi.md5(text).getBytes(StandardCharsets.US_ASCII);
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                boolean finder = (x < 7 || x >= cells - 7) && y < 7 || x < 7 && y >= cells - 7;
                boolean on = finder ? (x % (cells - 7) == 0 || x % (cells - 7) == 6 || y % (cells - 7) == 0
                        || y % (cells - 7) == 6 || (x % (cells - 7) >= 2 && x % (cells - 7) <= 4
                        && y % (cells - 7) >= 2 && y % (cells - 7) <= 4))
                        : ((hash[(x * cells + y) % hash.length] >> ((x + y) % 5)) & 1) == 1;
                if (on) {
                    g.fillRect((x + 1) * size, (y + 1) * size, size, size);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
