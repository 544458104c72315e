package com.torlelio.doctormobile.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Test support: a patient on prosody (Smack 3.2.1), as the patient's app and the backend would
 * send: a chat message to the doctor "1_<doctorId>@localhost" with the Jive properties
 * MessageListener reads (customer_id, customer_name, type, session_id, end_time, dateStamp, fee).
 * Keeps every message it receives. main() plays one from the command line next to run-app.sh:
 * {@code ChatPatient <customerId> <name> <delaySeconds> <stayOnlineSeconds> [text...]}.
 */
public class ChatPatient {

    public static final String DOCTOR = "1_100001@localhost";

    public final int id;
    public final String name;
    public final List<Message> received = new CopyOnWriteArrayList<Message>();
    public long sessionId;
    public long endTime;
    /** How many seconds before now the next messages say they were written. */
    public long age;
    private final XMPPConnection connection;

    public ChatPatient(int id, String name) throws Exception {
        this.id = id;
        this.name = name;
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        connection = new XMPPConnection(config);
        connection.connect();
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Message m = (Message) packet;
                if (m.getBody() != null) {
                    received.add(m);
                    // as the patient's app does: confirm what the doctor asked receipts for
                    if (m.toXML().contains("urn:xmpp:receipts")) {
                        Message ack = new Message(m.getFrom(), Message.Type.normal);
                        ack.addExtension(new org.jivesoftware.smackx.receipts.DeliveryReceipt(m.getPacketID()));
                        connection.sendPacket(ack);
                    }
                }
            }
        }, new PacketTypeFilter(Message.class));
        connection.login("0_" + id, "p" + id, "patient");
        connection.sendPacket(new Presence(Presence.Type.available));
    }

    /**
     * A text (type 1), or an uploaded image (2) or voice (3) name, as the backend relays it; more
     * properties as name, value pairs.
     */
    public void send(int type, String body, String... more) {
        Message m = new Message(DOCTOR, Message.Type.chat);
        m.setBody(body);
        m.setProperty("customer_id", String.valueOf(id));
        m.setProperty("customer_name", name);
        m.setProperty("type", String.valueOf(type));
        m.setProperty("fee", "30");
        if (sessionId != 0) {
            m.setProperty("session_id", String.valueOf(sessionId));
            m.setProperty("end_time", String.valueOf(endTime));
        }
        m.setProperty("dateStamp", String.valueOf(System.currentTimeMillis() / 1000 - age));
        m.setProperty("m", "sendMessage");
        for (int i = 0; i < more.length; i += 2) {
            m.setProperty(more[i], more[i + 1]);
        }
        connection.sendPacket(m);
    }

    /** Takes the newest session the backend keeps for this patient, as the backend's relay adds it. */
    public ChatPatient inSession() throws Exception {
        com.google.gson.JsonArray sessions = com.google.gson.JsonParser.parseString(
                com.torlelio.doctormobile.StandIns.http("GET", "/_stub/state")).getAsJsonObject()
                .getAsJsonObject("item").getAsJsonArray("sessions");
        for (com.google.gson.JsonElement e : sessions) {
            com.google.gson.JsonObject s = e.getAsJsonObject();
            if (s.get("customerId").getAsInt() == id && s.get("endTime").getAsLong() > endTime) {
                sessionId = s.get("id").getAsLong();
                endTime = s.get("endTime").getAsLong();
            }
        }
        return this;
    }

    public void close() {
        connection.disconnect();
    }

    /**
     * Next to run-app.sh: {@code ChatPatient <customerId> <name> <stayOnlineSeconds> [step...]}, a
     * step "@NAME" waits until the launcher's "shot NAME" wrote target/screens/NAME.png, any other
     * step "img:NAME" sends a picture the backend serves as NAME, any other step is sent as a text.
     * Prints what the doctor sends.
     */
    public static void main(String[] args) throws Exception {
        long until = System.currentTimeMillis() + Long.parseLong(args[2]) * 1000;
        ChatPatient p = null;
        while (p == null) {
            try {
                p = new ChatPatient(Integer.parseInt(args[0]), args[1]);
            } catch (Exception e) {
                Thread.sleep(2000); // prosody not up yet
            }
        }
        p.inSession();
        System.out.println("patient 0_" + p.id + " online, session " + p.sessionId);
        int step = 3;
        int shown = 0;
        while (System.currentTimeMillis() < until) {
            if (step < args.length && args[step].startsWith("@")) {
                if (new java.io.File("target/screens/" + args[step].substring(1) + ".png").exists()) {
                    step++;
                }
            } else if (step < args.length && args[step].startsWith("img:")) {
                p.send(2, args[step++].substring(4));
                System.out.println("patient sent: " + args[step - 1]);
            } else if (step < args.length) {
                p.send(1, args[step++]);
                System.out.println("patient sent: " + args[step - 1]);
            }
            for (; shown < p.received.size(); shown++) {
                Message m = p.received.get(shown);
                System.out.println("patient got: type=" + m.getProperty("type") + " body=" + m.getBody()
                        + " session_id=" + m.getProperty("session_id"));
            }
            Thread.sleep(300);
        }
        p.close();
    }
}
