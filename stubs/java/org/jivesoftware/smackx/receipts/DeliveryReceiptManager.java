// Stand-in for Smack 3.4's XEP-0184 manager (org.jivesoftware.smackx.receipts.DeliveryReceiptManager),
// missing from smackx 3.2.1, written on smack 3.2.1's API. With auto receipts on, every incoming
// message carrying <request xmlns='urn:xmpp:receipts'/> is answered with a message to its sender
// carrying <received xmlns='urn:xmpp:receipts' id='the request's packet id'/>.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.Map;
import java.util.WeakHashMap;

public class DeliveryReceiptManager implements PacketListener {

    private static final Map<Connection, DeliveryReceiptManager> instances =
            new WeakHashMap<Connection, DeliveryReceiptManager>();

    private final Connection connection;
    private volatile boolean autoReceipts;

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        connection.addPacketListener(this,
                new PacketExtensionFilter(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE));
    }

    public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
        DeliveryReceiptManager manager = instances.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    public void enableAutoReceipts() {
        autoReceipts = true;
    }

    /**
     * Asks the receiver of this message for a delivery receipt.
     */
    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new DeliveryReceiptRequest());
    }

    @Override
    public void processPacket(Packet packet) {
        if (!autoReceipts || !(packet instanceof Message) || packet.getFrom() == null) {
            return;
        }
        Message ack = new Message(packet.getFrom(), Message.Type.normal);
        ack.addExtension(new DeliveryReceipt(packet.getPacketID()));
        connection.sendPacket(ack);
    }
}
