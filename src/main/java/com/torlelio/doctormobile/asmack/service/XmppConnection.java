/*
 * Keeps one process-wide Smack XMPP connection in a static field, created lazily by getConnection
 * or autoConnect through openConnection and cleared by closeConnection so the next call builds a
 * new one. openConnection builds the configuration from the static host, port and service name,
 * registers receipt and ping parsers, connects, and only on success adds keep-alive pings, the
 * shared connection listener and a listener that answers server pings. The listener logs
 * reconnection events. When the connection closes on error it reconnects, except for a "conflict"
 * stream error when the stored preference says the login was not manual; then it broadcasts an
 * intent and stops.
 */
package com.torlelio.doctormobile.asmack.service;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.YiHuLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class XmppConnection {

    public static int SERVER_PORT = 5222;
    public static String SERVER_HOST = ApplicationContext.getServerHost();
    public static String SERVER_NAME = ApplicationContext.getServerName();

	private static XMPPConnection connection = null;

	static {
		try {
			// Loading the class by name runs its static initialization before any connection
			// exists; a failure is only printed.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void openConnection() {
		try {
			XMPPConnection.DEBUG_ENABLED = true;//true和false开启和关闭调试

			// Relaxes the calling thread's StrictMode policy so the blocking connect below is not
			// rejected on a thread that forbids network access.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			ConnectionConfiguration conn_config = new ConnectionConfiguration(SERVER_HOST, SERVER_PORT, SERVER_NAME);
			conn_config.setSendPresence(false);  //登录时不发送在线状态
			conn_config.setReconnectionAllowed(true); //开启重连
			conn_config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			conn_config.setSASLAuthenticationEnabled(true);

			// Registers PLAIN globally for SASL, so it affects every connection made afterwards,
			// not just this one.
			SASLAuthentication.supportSASLMechanism("PLAIN");
			conn_config.setCompressionEnabled(false);
			// The field is assigned before connect, so if connect throws, the unconnected instance
			// stays stored and later calls reuse it.
			connection = new XMPPConnection(conn_config);

            ProviderManager pm = ProviderManager.getInstance();
            // Receipt extension parsers are registered before connecting so receipts arriving
            // right after login are parsed.
            pm.addExtensionProvider("received", "urn:xmpp:receipts",
                    new DeliveryReceipt.Provider());

            pm.addExtensionProvider("request", "urn:xmpp:receipts",
                    new DeliveryReceiptRequest.Provider());

			// 连接服务器
			connection.connect();
			// Keep-alive, listeners and the ping parser are only installed when the connect
			// succeeded.
			if (connection.isConnected()) {
				// 每隔一段时间，执行ping操作
				PingManager.getInstanceFor(connection).setPingIntervall(60);

                connection.addConnectionListener(connectionListener);
				// 服务器ping,和pong处理
				connection.addPacketListener(new PacketListener() {
					public void processPacket(Packet packet) {
						// Each server ping gets a pong back; the cast holds because the filter
						// below only accepts Ping packets.
						connection.sendPacket(new Pong((Ping) packet));
					}
				}, new PacketFilter() {
					public boolean accept(Packet packet) {
						return packet instanceof Ping;
					}
				});

				ProviderManager.getInstance().addIQProvider("ping",
						"urn:xmpp:ping", new PingProvider());
			}

		} catch (XMPPException xe) {
			xe.printStackTrace();
		}
	}

	public static ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void reconnectionSuccessful() {
			YiHuLog.log("connection","reconnectionSuccessful");
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			YiHuLog.log("connection", "reconnectionFailed");
		}

		@Override
		public void reconnectingIn(int arg0) {
			YiHuLog.log("connection", "reconnectingIn");
		}

		@Override
		public void connectionClosed() {
			YiHuLog.log("connection", "connectionClosed");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			YiHuLog.log("connection", "connectionClosedOnError");
			if(e instanceof XMPPException) {
				XMPPException xe = (XMPPException) e;
				StreamError error = xe.getStreamError();
				if(error != null) {
					String errorCode = error.getCode();
					YiHuLog.log("连接断开，错误码"+errorCode);
					// A conflict ends here only when "loginXmppManually" is false or absent,
					// treated as being pushed offline by another login; with the flag set it falls
					// through to reconnect.
					if(errorCode.equalsIgnoreCase("conflict")) {
						if(ApplicationContext.getInstance().getSharedPreferences("YiHu_DoctorMobile", Context.MODE_PRIVATE).getBoolean("loginXmppManually", false) == false) {
							YiHuLog.log("被踢下线");
							ApplicationContext_.getInstance().sendBroadcast(new Intent("com.torlelio.doctormobile.message.in.conflict"));
							return;
						}
					}
				}
			}
			try {
				// Any other close-on-error triggers an immediate reconnect on the same instance; a
				// failed attempt is ignored silently.
				connection.connect();
			} catch (XMPPException e1) {}
		}
	};

	/**
	 * Automatic delivery receipts are enabled only when the connection is first created; an
	 * existing instance is returned as is, connected or not.
	 */
	public static XMPPConnection getConnection() {
		if (connection == null) {
			openConnection();
            DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
            dm.enableAutoReceipts();
		}
		return connection;
	}

    /**
     * With no instance this behaves like getConnection; otherwise it reconnects the stored
     * instance and only prints a failure.
     */
    public static void autoConnect() {
        if (connection == null) {
            openConnection();
            DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
            dm.enableAutoReceipts();
        } else {
            try {
                connection.connect();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
    }

	public static XMPPConnection getCurrentConnection() {
		return connection;
	}

	public static void closeConnection() {
		if (connection != null)
			connection.disconnect();
		// Cleared even when disconnect is skipped, so isConnected then reports false and the next
		// getConnection rebuilds everything.
		connection = null;
	}

	public static boolean isConnected() {

		return connection != null && connection.isConnected();
	}
}
