package com.torlelio.doctormobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support: starts the backend stand-in and prosody (stubs/) once for the test JVM, resets the
 * backend's state to its seed, reads its hooks, and runs the main looper until a condition holds.
 */
public final class StandIns {

    public static final String BACKEND = "http://127.0.0.1:18080";

    private StandIns() {
    }

    /**
     * Starts both servers if they are not up yet, and puts the backend's state back to its seed.
     * Croutons still queued by an earlier test (Crouton's queue is static) are dropped.
     */
    public static void reset() throws Exception {
        Crouton.cancelAllCroutons();
        if (!listening(18080)) {
            run("stubs/server/start.sh", "target/test-run/server");
            stopOnExit("stubs/server/stop.sh", "target/test-run/server");
        }
        if (!listening(5222)) {
            run("stubs/xmpp/start.sh", "target/test-run/xmpp");
            stopOnExit("stubs/xmpp/stop.sh", "target/test-run/xmpp");
        }
        http("POST", "/_stub/reset");
    }

    /** Stops prosody and starts it again: every chat connection drops, as in a server restart. */
    public static void restartChatServer() throws Exception {
        run("stubs/xmpp/stop.sh", "target/test-run/xmpp");
        run("stubs/xmpp/start.sh", "target/test-run/xmpp");
    }

    /** The whole state of the backend stand-in. */
    public static JSONObject state() throws Exception {
        return new JSONObject(http("GET", "/_stub/state"));
    }

    /** The last SMS code sent to this mobile, or null if none was sent. */
    public static String lastCode(String mobile) throws Exception {
        JSONArray list = new JSONObject(http("GET", "/_stub/outbox?mobile=" + mobile)).getJSONArray("list");
        return list.length() == 0 ? null : list.getJSONObject(list.length() - 1).getString("code");
    }

    public static String http(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (where HTTP and XMPP results are delivered) until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent as another activity receives it from the system: a copy through a Parcel. */
    public static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(StandIns.class.getClassLoader());
            return copy;
        } finally {
            p.recycle();
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(new File(".")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-ins.log"))).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command) + " (see target/stand-ins.log)");
        }
    }

    private static void stopOnExit(final String... command) {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    StandIns.run(command);
                } catch (Exception ignored) {
                    // the run is ending anyway
                }
            }
        });
    }
}
