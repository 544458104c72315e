// Stand-in for the Umeng feedback SDK's feedback screen (com.umeng.fb.ConversationActivity), built
// in code: the feedback sent so far (id android:text1), a text field (android:edit) and a send button
// (android:button1). Sent text is kept in the SharedPreferences file "umeng_fb" under "conversation"
// (one entry per line); nothing leaves the device.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the screen in onCreate and shows the stored conversation, led by a welcome line unless
 * FeedbackAgent.removeWelcomeInfo was called. Sending trims the text and ignores it if empty. It
 * turns line breaks into spaces so each message stays one stored line, appends it, clears the
 * field and redraws.
 */
public class ConversationActivity extends Activity {

    static final String KEY_CONVERSATION = "conversation";

    private SharedPreferences prefs;
    private TextView tvConversation;
    private EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        prefs = getSharedPreferences(FeedbackAgent.PREFS, MODE_PRIVATE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(this);
        tvConversation = new TextView(this);
        tvConversation.setId(android.R.id.text1);
        scroll.addView(tvConversation);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        etFeedback = new EditText(this);
        etFeedback.setId(android.R.id.edit);
        etFeedback.setHint("请输入您的意见和建议");
        root.addView(etFeedback, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnSend = new Button(this);
        btnSend.setId(android.R.id.button1);
        btnSend.setText("发送");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(btnSend, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        showConversation();
    }

    private void send() {
        String text = etFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String old = prefs.getString(KEY_CONVERSATION, "");
        String line = text.replace('\n', ' ');
        prefs.edit().putString(KEY_CONVERSATION, old.length() == 0 ? line : old + "\n" + line).commit();
        etFeedback.setText("");
        showConversation();
    }

    private void showConversation() {
        StringBuilder sb = new StringBuilder();
        if (!prefs.getBoolean(FeedbackAgent.KEY_WELCOME_REMOVED, false)) {
            sb.append("欢迎提出您在使用过程中遇到的问题或宝贵建议，感谢您对我们的支持。\n");
        }
        sb.append(prefs.getString(KEY_CONVERSATION, ""));
        tvConversation.setText(sb.toString());
    }
}
