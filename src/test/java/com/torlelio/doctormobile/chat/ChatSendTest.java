package com.torlelio.doctormobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torlelio.doctormobile.DeviceMedia;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.StandIns;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.casebook.CreateCaseBookActivity_;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.operator.SoundPlayer;
import com.torlelio.doctormobile.util.YihuSharedPrefrence;
import com.torlelio.plugin.photoselector.ui.PhotoPreviewActivity;
import com.torlelio.plugin.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Text, image, voice, message actions, emoji: from the open chat to the patient. */
public class ChatSendTest extends ChatTestBase {

    private ChatActivity_ chat;

    @Before
    public void openChat() throws Exception {
        patient.age = 600; // written ten minutes ago: the doctor's answers get a date row of their own
        patient.send(1, "张医生，今天血压140/90");
        patient.age = 0;
        chat = openChatFromList();
    }

    /** The patient's next message from the doctor. */
    private Message received(final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return patient.received.size() >= count;
            }
        });
        Message m = patient.received.get(count - 1);
        assertEquals("3001", String.valueOf(m.getProperty("session_id")));
        assertEquals("100001", m.getProperty("consultant_id"));
        return m;
    }

    private View row(String content) {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof TalkDetail && content.equals(((TalkDetail) item).getContent())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    private void send(String text) {
        ((android.widget.EditText) chat.findViewById(R.id.etSendMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    private TalkDetail last() {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        return (TalkDetail) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private void awaitStatus(final TalkDetail t, final int status) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return t.getStatus() == status;
            }
        });
    }

    private byte[] media(String name) throws Exception {
        try (InputStream in = new URL(StandIns.BACKEND + "/media/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    private void pickFromGallery(int count) throws Exception {
        chat.findViewById(R.id.btnChatMore).performClick();
        chat.findViewById(R.id.layoutGallery).performClick();
        Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
        PhotoSelectorActivity selector = startNext(chat);
        GridView grid = (GridView) selector.findViewById(R.id.gvPhotos);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
        }
        selector.findViewById(R.id.btnPhotoDone).performClick();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
    }

    @Test
    public void textReachesThePatientAndIsMarkedSent() throws Exception {
        send("您好，请继续服药");
        TalkDetail sent = last();
        assertEquals(2, sent.getStatus()); // sending
        Message m = received(1);
        assertEquals("您好，请继续服药", m.getBody());
        assertEquals("1", m.getProperty("type"));
        awaitStatus(sent, 1);
    }

    @Test
    public void galleryImageIsUploadedAndSent() throws Exception {
        DeviceMedia.addPicture(new File("stubs/server/media/case_5001.png"));
        DeviceMedia.addPicture(new File("stubs/server/media/act_1.png"));
        pickFromGallery(2);
        Message m = received(1);
        assertEquals("2", m.getProperty("type"));
        byte[] jpeg = media(m.getBody() + ".jpg");
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // two picked at once: each uploaded and sent once
        assertFalse(java.util.Arrays.equals(jpeg, media(received(2).getBody() + ".jpg")));
        awaitStatus(last(), 1);
        assertEquals(2, patient.received.size());
    }

    @Test
    public void cameraPhotoIsSent() throws Exception {
        chat.findViewById(R.id.btnChatMore).performClick();
        chat.findViewById(R.id.layoutCamera).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // the camera app writes its picture where it was told to
        File photo = DeviceMedia.fileOf(capture.<android.net.Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        java.nio.file.Files.copy(new File("stubs/server/media/act_1.png").toPath(), photo.toPath());
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals("2", received(1).getProperty("type"));
    }

    @Test
    public void heldRecordButtonSendsTheVoice() throws Exception {
        chat.findViewById(R.id.btnSwitchVoice).performClick();
        Button record = (Button) chat.findViewById(R.id.btnRecordVoice);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1600);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 10, 10, 0));
        Message m = received(1);
        assertEquals("3", m.getProperty("type"));
        byte[] amr = media(m.getBody() + ".amr");
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        assertTrue(amr.length > 6 + 32 * 50); // over a second of frames

        // Playing it
        final TalkDetail voice = last();
        awaitStatus(voice, 1);
        shadowOf(Looper.getMainLooper()).idle();
        row(voice.getContent()).findViewById(R.id.btnContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SoundPlayer.getInstance().isAudioPlaying(chat, voice));
    }

    @Test
    public void messageActionsCopyViewAndMakeACaseRecord() throws Exception {
        // copy
        row("张医生，今天血压140/90").findViewById(R.id.tvContent).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCenter).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("张医生，今天血压140/90", clip.getText().toString());

        // case record from the message
        row("张医生，今天血压140/90").findViewById(R.id.tvContent).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutTop).performClick();
        CreateCaseBookActivity_ record = startNext(chat);
        assertEquals("张医生，今天血压140/90", text(record, R.id.etContent));

        // a received image, downloaded and opened in the viewer
        patient.send(2, "case_5001");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chatRows(chat).contains("case_5001");
            }
        });
        row("case_5001").findViewById(R.id.imgContent).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, ((java.util.List<?>) viewer.getSerializableExtra("photos")).size());
    }

    @Test
    public void failedSendIsResent() throws Exception {
        String token = YihuSharedPrefrence.getToken(chat);
        YihuSharedPrefrence.setToken(chat, "expired");
        DeviceMedia.addPicture(new File("stubs/server/media/case_5001.png"));
        pickFromGallery(1);
        final TalkDetail failed = last();
        awaitStatus(failed, 3);
        YihuSharedPrefrence.setToken(chat, token);

        resend(failed);
        assertEquals("2", received(1).getProperty("type"));
        assertEquals(1, patient.received.size());
        // the failed row gave way to the new one at the bottom
        assertEquals(failed.getContent(), last().getContent());
        assertTrue(last() != failed);
        awaitStatus(last(), 1);
    }

    private void resend(TalkDetail failed) {
        View error = row(failed.getContent()).findViewById(R.id.imgErrorTip);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textWrittenWithoutTheChatServerIsResentOnce() throws Exception {
        XmppConnection.closeConnection();
        XmppConnection.SERVER_PORT = 1;
        try {
            send("在吗");
        } finally {
            XmppConnection.SERVER_PORT = 5222;
        }
        awaitStatus(last(), 3);
        resend(last());
        assertEquals("在吗", received(1).getBody());
        send("还在吗");
        assertEquals("还在吗", received(2).getBody());
    }

    @Test
    public void emojiGoesIntoTheMessage() throws Exception {
        chat.findViewById(R.id.btnExpression).performClick();
        LinearLayout panel = (LinearLayout) chat.findViewById(R.id.layoutExpression);
        assertEquals(View.VISIBLE, panel.getVisibility());
        clickFirstEmoji(panel);
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("[微笑]", received(1).getBody());
    }

    private static boolean clickFirstEmoji(View v) {
        if (v instanceof android.widget.TextView && v.isClickable()) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickFirstEmoji(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
