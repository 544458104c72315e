/*
 * Handles each incoming Smack message packet: delivery receipts are only logged, and other
 * messages with sender, recipient and body become a package-limited "message.in" broadcast intent.
 * Properties that may arrive as String, Integer or Long are copied into extras, all as strings
 * except "type", which becomes an int. Broadcasts go out only when a customer_id property is
 * present, and the "m" property decides whether one or two are sent.
 */
package com.torlelio.doctormobile.asmack.listener;

import android.content.Intent;

import com.torlelio.doctormobile.ApplicationContext_;
import com.torlelio.doctormobile.YiHuLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class MessageListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// The cast throws ClassCastException if a non-Message packet is delivered.
		Message message = (Message) packet;
		YiHuLog.log("in:" + message.getFrom() + " to " + message.getTo() + ":" + message.getBody());


		// A receipt in the urn:xmpp:receipts namespace takes this branch and sends no broadcast.
		if (message.getExtension("urn:xmpp:receipts") != null && message.getExtension("urn:xmpp:receipts") instanceof DeliveryReceipt) {
			DeliveryReceipt deliveryReceiptObj = (DeliveryReceipt) message.getExtension("urn:xmpp:receipts");
			YiHuLog.log("receiver"+ deliveryReceiptObj.getElementName()+deliveryReceiptObj.getId());
			String receivedMessageId = deliveryReceiptObj.getId();

		} else {

			if (message.getFrom() == null || message.getTo() == null || message.getBody() == null) {
				return;
			}

			String fromUser = message.getFrom();
			// Drops the resource part of the sender, so "user@host/res" becomes "user@host".
			if (fromUser.contains("/")) {
				fromUser = fromUser.substring(0, fromUser.indexOf("/"));
			}

			Intent messageIntent = new Intent("com.torlelio.doctormobile.message.in");
			messageIntent.setPackage(ApplicationContext_.getInstance().getPackageName());
			messageIntent.putExtra("message_id", message.getPacketID());
			messageIntent.putExtra("body", message.getBody());
			messageIntent.putExtra("is_error_msg", message.getType() == Message.Type.error);
			if (message.getPropertyNames().contains("type")) {
				if (message.getProperty("type") instanceof String) {
					// A non-numeric string here throws NumberFormatException; a value of any other
					// type leaves the extra unset.
					messageIntent.putExtra("type", Integer.parseInt((String) message.getProperty("type")));
				} else if (message.getProperty("type") instanceof Integer) {
					messageIntent.putExtra("type", (int) message.getProperty("type"));
				}
			}
			// Everything below is only handled for messages carrying a customer id
			if (message.getPropertyNames().contains("customer_id")) {
				if (message.getProperty("customer_id") instanceof String) {
					// customer_id is always stored as a string, whether it arrived as String or
					// Integer.
					messageIntent.putExtra("customer_id", (String) message.getProperty("customer_id"));
				} else if (message.getProperty("customer_id") instanceof Integer) {
					messageIntent.putExtra("customer_id", String.valueOf((int) message.getProperty("customer_id")));
				}
				if (message.getPropertyNames().contains("customer_name")) {
					// This cast, like those for avatar and error_type, throws if the property is
					// not a String.
					messageIntent.putExtra("customer_name", (String) message.getProperty("customer_name"));
				}
				if (message.getPropertyNames().contains("gender")) {
					if (message.getProperty("gender") instanceof String) {
						messageIntent.putExtra("gender", (String) message.getProperty("gender"));
					} else if (message.getProperty("gender") instanceof Integer) {
						messageIntent.putExtra("gender", String.valueOf((int) message.getProperty("gender")));
					}
				}
				if (message.getPropertyNames().contains("avatar")) {
					messageIntent.putExtra("avatar", (String) message.getProperty("avatar"));
				}

				if (message.getPropertyNames().contains("message_type")) {
					if (message.getProperty("message_type") instanceof String) {
						messageIntent.putExtra("message_type", (String) message.getProperty("message_type"));
					} else if (message.getProperty("message_type") instanceof Integer) {
						messageIntent.putExtra("message_type", String.valueOf((int) message.getProperty("message_type")));
					}
				}
				if (message.getPropertyNames().contains("fee")) {
					if (message.getProperty("fee") instanceof String) {
						messageIntent.putExtra("fee", (String) message.getProperty("fee"));
					} else if (message.getProperty("fee") instanceof Integer) {
						messageIntent.putExtra("fee", String.valueOf((int) message.getProperty("fee")));
					}
				}
				if (message.getPropertyNames().contains("session_id")) {
					if (message.getProperty("session_id") instanceof String) {
						// Accepts String, Long or Integer, while end_time and dateStamp below
						// accept only String or Long; other types are skipped.
						messageIntent.putExtra("session_id", (String) message.getProperty("session_id"));
					} else if (message.getProperty("session_id") instanceof Long) {
						messageIntent.putExtra("session_id", String.valueOf((long) message.getProperty("session_id")));
					}else if(message.getProperty("session_id")instanceof Integer){
						messageIntent.putExtra("session_id", String.valueOf((int) message.getProperty("session_id")));
					}
				}

				if (message.getPropertyNames().contains("end_time")) {
					if (message.getProperty("end_time") instanceof String) {
						messageIntent.putExtra("end_time", (String) message.getProperty("end_time"));
					} else if (message.getProperty("end_time")instanceof Long) {
						messageIntent.putExtra("end_time", String.valueOf((long) message.getProperty("end_time")));
					}
				}

				if (message.getPropertyNames().contains("dateStamp")) {
					if (message.getProperty("dateStamp") instanceof String) {
						messageIntent.putExtra("dateStamp", (String) message.getProperty("dateStamp"));
					} else if (message.getProperty("dateStamp")instanceof Long) {
						messageIntent.putExtra("dateStamp", String.valueOf((long) message.getProperty("dateStamp")));
					}
				}
				if (message.getPropertyNames().contains("error_type")) {
					messageIntent.putExtra("error_type", (String) message.getProperty("error_type"));
				}

				// Senders whose bare JID starts with "notice" are marked as notices; otherwise an
				// error message replaces customer_id with the text between index 2 and the "@", so
				// "ab42@host" yields "42".
				if (fromUser.startsWith("notice")) {
					messageIntent.putExtra("is_notice", true);

				} else if (message.getType() == Message.Type.error) {
					// A sender without "@" makes indexOf return -1 and substring throw.
					String fromUserId = fromUser.substring(2, fromUser.indexOf("@"));
					messageIntent.putExtra("customer_id", fromUserId);
				}

				if (message.getPropertyNames().contains("m")) {
					// The value must be a String, or the cast throws.
					String messageType = (String) message.getProperty("m");
					if (messageType.equals("followConsultant")) {
						messageIntent.putExtra("is_notice", true);
						ApplicationContext_.getInstance().sendBroadcast(messageIntent);
					} else if (messageType.equals("createSession")) {
						// The same Intent is broadcast twice: first as a notice with fixed text,
						// then with is_notice false and the original body, which also clears an
						// is_notice set for notice senders above. Each broadcast carries the
						// extras set before its call, so this order decides what each one holds.
						messageIntent.putExtra("is_notice", true);
						messageIntent.putExtra("body","患者开启了与您的会话，请及时沟通");
						ApplicationContext_.getInstance().sendBroadcast(messageIntent);
						messageIntent.putExtra("is_notice", false);
						messageIntent.putExtra("body", message.getBody());
						ApplicationContext_.getInstance().sendBroadcast(messageIntent);
					} else if (messageType.equals("sendMessage")) {
						// sendMessage and any other value send the intent once, unchanged.
						ApplicationContext_.getInstance().sendBroadcast(messageIntent);
					} else {
						ApplicationContext_.getInstance().sendBroadcast(messageIntent);
					}
				} else {
					// Without an "m" property the intent is sent once.
					ApplicationContext_.getInstance().sendBroadcast(messageIntent);

				}
			}
		}
	}
}
