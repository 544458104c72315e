// Stand-in for Smack 3.4's XEP-0199 pong (org.jivesoftware.smackx.ping.packet.Pong), missing from
// smackx 3.2.1: the empty IQ result answering a Ping (same packet id, addresses swapped).
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Pong extends IQ {

    public Pong(Ping ping) {
        setType(IQ.Type.RESULT);
        setTo(ping.getFrom());
        setFrom(ping.getTo());
        setPacketID(ping.getPacketID());
    }

    @Override
    public String getChildElementXML() {
        return null;
    }
}
