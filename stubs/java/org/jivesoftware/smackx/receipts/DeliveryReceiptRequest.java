// Stand-in for Smack 3.4's XEP-0184 receipt request (org.jivesoftware.smackx.receipts.DeliveryReceiptRequest),
// missing from smackx 3.2.1: <request xmlns='urn:xmpp:receipts'/> asking the receiver to acknowledge.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptRequest implements PacketExtension {

    public static final String ELEMENT = "request";

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return DeliveryReceipt.NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT + " xmlns='" + DeliveryReceipt.NAMESPACE + "'/>";
    }

    /**
     * Parses &lt;request/&gt; (register for element "request", namespace "urn:xmpp:receipts").
     */
    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            return new DeliveryReceiptRequest();
        }
    }
}
