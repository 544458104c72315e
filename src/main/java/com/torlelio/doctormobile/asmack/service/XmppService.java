package com.torlelio.doctormobile.asmack.service;

import com.torlelio.doctormobile.YiHuLog;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Account actions on the shared XmppConnection.
 */
public class XmppService {

    /**
     * Resource the app binds, e.g. "1_25@server/android".
     */
    public static final String RESOURCE = "android";

    /**
     * Logs the account ("1_<doctor id>") in with its password (the stored auth code) and then
     * announces itself available, since the connection is set up not to send presence on its own
     * and the server delivers chat messages only to available resources. Blocks on the network;
     * returns true when logged in, also when this connection already was.
     */
    public static boolean login(String account, String password) {
        XMPPConnection connection = XmppConnection.getConnection();
        if (connection == null || !connection.isConnected()) {
            YiHuLog.log("xmpp", "login " + account + ": not connected");
            return false;
        }
        if (connection.isAuthenticated()) {
            return true;
        }
        try {
            connection.login(account, password, RESOURCE);
            connection.sendPacket(new Presence(Presence.Type.available));
            YiHuLog.log("xmpp", "login " + account + ": ok");
            return true;
        } catch (XMPPException e) {
            YiHuLog.log("xmpp", "login " + account + " failed: " + e.getMessage());
            return false;
        } catch (IllegalStateException e) {
            // the connection dropped between the check and the login
            YiHuLog.log("xmpp", "login " + account + " failed: " + e.getMessage());
            return false;
        }
    }
}
