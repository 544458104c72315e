package com.torlelio.doctormobile.asmack.service;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;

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
     * announces itself available once the doctor's profile is stored (see available()). Blocks on
     * the network; returns true when logged in, also when this connection already was.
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
            if (YihuSharedPrefrence.getUser(ApplicationContext.getInstance()) != null) {
                available();
            }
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

    /**
     * Announces the logged-in connection available: the connection is set up not to send presence
     * on its own, and the server delivers chat messages (the offline ones first) only to available
     * resources. They are stored in the database that the stored profile names, so at a first
     * login this waits for LoadUserInfoTask.
     */
    public static void available() {
        XMPPConnection connection = XmppConnection.getCurrentConnection();
        if (connection != null && connection.isAuthenticated()) {
            connection.sendPacket(new Presence(Presence.Type.available));
        }
    }
}
