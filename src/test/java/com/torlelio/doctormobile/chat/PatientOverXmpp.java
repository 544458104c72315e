package com.torlelio.doctormobile.chat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * Test support: a seeded patient (2001-2006, XMPP user 0_<id>, password p<id>) writing to doctor
 * 100001 over prosody, as the patients' app does: the body plus the properties the doctor's app
 * reads (customer_id, customer_name, type 0 tip / 1 text, session_id, end_time and dateStamp in
 * seconds). From a shell, while the app runs in the same network namespace:
 * java -cp ... com.torlelio.doctormobile.chat.PatientOverXmpp CUSTOMER_ID TYPE BODY
 */
public final class PatientOverXmpp {

    private PatientOverXmpp() {
    }

    /** Sends one message; false when prosody bounced it (the doctor is not online). */
    public static boolean send(int customerId, String name, int type, String body) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        try {
            connection.login("0_" + customerId, "p" + customerId, "patient");
            PacketCollector bounces = connection.createPacketCollector(new MessageTypeFilter(Message.Type.error));
            long now = System.currentTimeMillis() / 1000;
            Message message = new Message("1_100001@localhost", Message.Type.chat);
            message.setBody(body);
            message.setProperty("customer_id", String.valueOf(customerId));
            message.setProperty("customer_name", name);
            message.setProperty("type", String.valueOf(type));
            message.setProperty("session_id", String.valueOf(3000 + customerId % 100));
            message.setProperty("end_time", String.valueOf(now + 86400));
            message.setProperty("dateStamp", String.valueOf(now));
            connection.sendPacket(message);
            return bounces.nextResult(1000) == null;
        } finally {
            connection.disconnect();
        }
    }

    /** Args: CUSTOMER_ID TYPE BODY; retries for two minutes until the doctor is online. */
    public static void main(String[] args) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            try {
                if (send(Integer.parseInt(args[0]), "患者" + args[0], Integer.parseInt(args[1]), args[2])) {
                    System.out.println("patient " + args[0] + " sent: " + args[2]);
                    return;
                }
            } catch (Exception e) {
                // prosody not up yet
            }
            Thread.sleep(3000);
        }
        System.out.println("patient " + args[0] + ": doctor never online");
    }
}
