// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent). There is no feedback server:
// the feedback screen (com.umeng.fb.ConversationActivity) keeps what the user sends, and the user
// info (contact) is kept, all in the SharedPreferences file "umeng_fb".
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAgent {

    static final String PREFS = "umeng_fb";
    static final String KEY_WELCOME_REMOVED = "welcome_removed";
    private static final String CONTACT_PREFIX = "contact.";

    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
        // the user info kept by the last updateUserInfo
        userInfo = new UserInfo();
        Map<String, String> contact = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (e.getKey().startsWith(CONTACT_PREFIX)) {
                contact.put(e.getKey().substring(CONTACT_PREFIX.length()), String.valueOf(e.getValue()));
            }
        }
        userInfo.setContact(contact);
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The feedback screen then opens without the SDK's welcome line.
     */
    public void removeWelcomeInfo() {
        prefs().edit().putBoolean(KEY_WELCOME_REMOVED, true).commit();
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Keeps the agent's user info (its contact entries); blocking, like the SDK's upload.
     */
    public void updateUserInfo() {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> e : userInfo.getContact().entrySet()) {
            editor.putString(CONTACT_PREFIX + e.getKey(), e.getValue());
        }
        editor.commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
