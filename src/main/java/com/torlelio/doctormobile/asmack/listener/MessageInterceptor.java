/*
 * Intercepts each outgoing Smack packet and logs it. When sender, recipient and body are all set,
 * it broadcasts the packet id, body and "type" property as a "message.out" intent limited to this
 * app's package.
 */
package com.torlelio.doctormobile.asmack.listener;

import android.content.Intent;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.YiHuLog;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 监听消息发送
 */
public class MessageInterceptor implements PacketInterceptor {
	@Override
	public void interceptPacket(Packet packet) {
		// Non-Message packets make this cast throw ClassCastException.
		Message message = (Message) packet;
		YiHuLog.log("out:" + message.getFrom() + "  to " + message.getTo() + "   :  " + message.getBody());
		if (message.getFrom() == null || message.getTo() == null || message.getBody() == null) {
			return;
		}

		String toUserId = message.getTo();
		// Strips the resource, so "user@host/res" becomes "user@host".
		if (toUserId.contains("/")) {
			toUserId = toUserId.substring(0, toUserId.indexOf("/"));
		}

		Intent messageIntent = new Intent("com.torlelio.doctormobile.message.out");
		messageIntent.setPackage(ApplicationContext_.getInstance().getPackageName());
		messageIntent.putExtra("message_id", message.getPacketID());
		messageIntent.putExtra("body", message.getBody());
		// A "type" property that is not a String makes this cast throw.
		messageIntent.putExtra("type", (String) message.getProperty("type"));

		ApplicationContext_.getInstance().sendBroadcast(messageIntent);

	}
}
