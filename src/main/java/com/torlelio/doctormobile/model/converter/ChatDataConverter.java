/*
 * Converts between the app's chat models (ChatSession, ChatMessage) and the stored TalkSession and
 * TalkDetail records. convertChatSession(ChatSession) builds a session summary from the session's
 * last message. The list methods call the single-object converters once per element and keep the
 * input order.
 */
package com.torlelio.doctormobile.model.converter;

import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.model.ChatMessage;
import com.torlelio.doctormobile.model.ChatSession;
import com.torlelio.doctormobile.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatDataConverter {
    
    //<editor-fold desc="Converter">

    public static TalkSession convertChatSession(ChatSession s) {
        TalkSession t = new TalkSession();

        t.setCid(s.getUserId());
        t.setSid(s.getSessionId());
        t.setAvatar(s.getAvatar());
        t.setCname(s.getUserName());
        // A free session is stored as type 1 and any other session as type 0.
        t.setType(s.isFree() ? 1 : 0);
        // The summary's date and preview text come from the newest (last) message. An empty
        // message list makes get(-1) throw IndexOutOfBoundsException.
        ChatMessage message = s.getMessages().get(s.getMessages().size() - 1);
        t.setDateline(message.getSendTime());
        t.setEndtime(s.getEndTime());
        // The unread count is the total number of messages carried by the session, so a session
        // holding 3 messages is stored with unread 3.
        t.setUnread(s.getMessages().size());
        // The preview text is whatever DisplayUtils renders for this content and message type, not
        // the raw content.
        t.setLasttalk(DisplayUtils.convertChatMessage(message.getContent(), message.getType()));
        return t;
    }

    /**
     * Builds a non-free session holding exactly one message, with the message's send time and the
     * session's end time both set to now. The session id is left unset.
     */
    public static ChatSession convertChatSession(int customerId, String avatar, String name, String content, int type) {
        ChatSession t = new ChatSession();

        t.setUserId(customerId);
        t.setAvatar(avatar);
        t.setUserName(name);
        t.setFree(false);
        t.setEndTime(new Date());

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setContent(content);
        chatMessage.setSendTime(new Date());
        chatMessage.setType(type);

        List<ChatMessage> chats = new ArrayList<ChatMessage>();
        chats.add(chatMessage);
        t.setMessages(chats);

        return t;
    }

    /**
     * Session and customer ids come from the arguments, not from the message. own, cached and
     * status always start at 0, and mid takes the message's patient id.
     */
    public static TalkDetail convertChatMessage(int sessionId, int customerId, ChatMessage m) {
        TalkDetail t = new TalkDetail();

        t.setOwn(0);
        t.setCid(customerId);
        t.setCached(0);//update cache flag.
        t.setContent(m.getContent());
        t.setDateline(m.getSendTime());
        t.setSid(sessionId);
        t.setType(m.getType());
        t.setStatus(0);
        t.setMid(m.getPatientId());

        return t;
    }

    public static List<TalkSession> convertChatSessions(List<ChatSession> chatSessions) {
        List<TalkSession> list = new ArrayList<TalkSession>();
        for (ChatSession s : chatSessions) {
            list.add(convertChatSession(s));
        }
        return list;
    }

    public static List<TalkDetail> convertChatMessages(int sessionId, int customerId, List<ChatMessage> messages) {
        List<TalkDetail> list = new ArrayList<TalkDetail>();
        for (ChatMessage m : messages) {
            list.add(convertChatMessage(sessionId, customerId, m));
        }
        return list;
    }

    //</editor-fold>
}
