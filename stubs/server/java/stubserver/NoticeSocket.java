package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the order-notice WebSocket
 * that task/background/SocketTask connects to. A client sends
 * {"type":"connect","subscriber_id":"<nickName>_<id>","platform":"android"} and
 * {"type":"subscribe","channel":"<nickName>_<id>"}; {@link #push} then sends
 * {"message":[{"type":"order",...}]} to every connection subscribed to that channel.
 */
final class NoticeSocket extends WebSocketServer {

    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<WebSocket, Set<String>>();

    NoticeSocket(InetSocketAddress address) {
        super(address);
    }

    /** Sends the frame to the channel's subscribers; returns how many got it. */
    int push(String channel, JsonObject frame) {
        int n = 0;
        for (Map.Entry<WebSocket, Set<String>> e : channels.entrySet()) {
            if (e.getValue().contains(channel) && e.getKey().isOpen()) {
                e.getKey().send(frame.toString());
                n++;
            }
        }
        System.out.println("websocket push to " + channel + ": " + n + " connection(s)");
        return n;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        channels.put(conn, new HashSet<String>());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        channels.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonObject o = JsonParser.parseString(message).getAsJsonObject();
            Set<String> set = channels.get(conn);
            if (set != null && "subscribe".equals(J.s(o, "type"))) {
                set.add(J.s(o, "channel"));
            }
            System.out.println("websocket got " + message);
        } catch (RuntimeException e) {
            System.err.println("websocket: bad frame " + message);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("websocket error: " + ex);
    }
}
