// Stand-in for Smack 3.4's XEP-0199 ping parser (org.jivesoftware.smackx.ping.provider.PingProvider),
// missing from smackx 3.2.1: register for IQ element "ping", namespace "urn:xmpp:ping".
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // <ping/> is empty; smack sets id, type, to and from from the enclosing <iq/>
        return new Ping();
    }
}
