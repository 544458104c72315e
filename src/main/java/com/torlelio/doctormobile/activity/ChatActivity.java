/*
 * Runs the doctor-side chat screen with one customer, either live or as a read-only history view,
 * chosen by the isChatHistory extra. After the views are injected, init sets up the send task and
 * then either uses the endTime extra or asks the status task to load it. The live message list,
 * adapter and countdown start only in updateEndtime; in history mode the adapter is built later,
 * in updateChatHistoryView, from a supplied list. Outgoing text, image and voice messages go
 * through the send task and are added to the adapter at once, while delivery results, incoming
 * messages, tips and clicks inside message rows arrive as EventBus events handled on the main
 * thread. Older live messages are paged in on pull-to-refresh using lastId as a cursor, and the
 * bottom bar switches between text, voice, expression and more-action panels.
 */
package com.torlelio.doctormobile.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.casebook.CreateCaseBookActivity_;
import com.torlelio.doctormobile.activity.casebook.CustomerCaseBookListActivity_;
import com.torlelio.doctormobile.activity.component.refreshview.OnRefresh;
import com.torlelio.doctormobile.activity.component.refreshview.RefreshListView;
import com.torlelio.doctormobile.activity.followup.FollowUpCustomerDetailListActivity_;
import com.torlelio.doctormobile.activity.followup.n.FollowUpTemplateManagerActivity_;
import com.torlelio.doctormobile.activity.followup.n.RecordDetailActivity_;
import com.torlelio.doctormobile.activity.patient.PatientDetailActivity_;
import com.torlelio.doctormobile.adapter.ChatMessageAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.dialog.ChatMessageLongClickDialog;
import com.torlelio.doctormobile.dialog.ChatRightMoreButtonDialog;
import com.torlelio.doctormobile.event.ChatTagClickEvent;
import com.torlelio.doctormobile.event.ChatTipReceivedEvent;
import com.torlelio.doctormobile.event.MessageDisplayEvent;
import com.torlelio.doctormobile.event.OpenChatImageGalleryEvent;
import com.torlelio.doctormobile.event.OpenChatMessageLongClickEvent;
import com.torlelio.doctormobile.event.OpenCustomerDetailEvent;
import com.torlelio.doctormobile.event.PlayVoiceEvent;
import com.torlelio.doctormobile.event.ReSendChatMessage;
import com.torlelio.doctormobile.event.RecordVoiceEvent;
import com.torlelio.doctormobile.event.SendMessageErrorEvent;
import com.torlelio.doctormobile.event.SendMessageSuccessEvent;
import com.torlelio.doctormobile.event.UpdateVoiceDurationEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundPlayer;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.service.logic.SessionService;
import com.torlelio.doctormobile.task.background.ChatActionTask;
import com.torlelio.doctormobile.task.background.chat.CountdownTask;
import com.torlelio.doctormobile.task.background.chat.ExpressionTask;
import com.torlelio.doctormobile.task.background.chat.GetChatHistoryTask;
import com.torlelio.doctormobile.task.background.chat.GetChatStatusTask;
import com.torlelio.doctormobile.task.background.chat.RecordVoiceTask;
import com.torlelio.doctormobile.task.background.chat.SendMessageViaSmackTask;
import com.torlelio.doctormobile.util.AppUtils;
import com.torlelio.doctormobile.util.IntentUtils;
import com.torlelio.doctormobile.util.UIHelper;
import com.torlelio.plugin.photoselector.model.PhotoModel;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * Chat Activity
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends BaseFragmentActivity implements
        OnRefresh, ISimpleDialogListener {

    /**
     * Request code given to the confirmation dialog in closeSession and matched in
     * onPositiveButtonClicked; any other code reaching that callback does nothing.
     */
    public static final int DIALOG_REQUEST_CLOSE_SESSION = 1;

    //ui
    @Bean
    ChatActionTask chatActionTask;
    @ViewById
    // countdown layout
            RelativeLayout layoutCountdown;
    @ViewById
            //countdown text view
    TextView tvCountdown;
    /**
     * Used only by loadMessages to read pages of live messages; session updates go through
     * logicSessionService, another field of the same type.
     */
    @Bean
    //session service
    SessionService sessionService;
    @Bean
    //customer service
    CustomerService customerService;
    @Bean
    //login user manager
    LoginUserManager loginUserManager;
    @Extra("customerAvatar")
    // current chat customer avatar
    String customerAvatar;
    @Bean
    //session service
    SessionService logicSessionService;
    @ViewById
            // send button
    Button btnSend;
    @ViewById
    //chat layout
    LinearLayout layoutChat;
    /**
     * Made visible only by the history-mode listener when the history list is empty; the live-mode
     * listener keeps it hidden.
     */
    @ViewById
    LinearLayout layoutNoContentTip;
    /**
     * Hidden in history mode, so no input controls are offered there.
     */
    @ViewById
    LinearLayout layoutAction;
    @ViewById
    // voice button
    Button btnSwitchVoice;
    @ViewById
    // keyboard button
    Button btnSwitchKeyboard;
    @ViewById
    Button btnExpression;
    /**
     * Its text decides whether the send button shows, and sendText clears it after a non-blank
     * send.
     */
    @ViewById
    TextView etSendMessage;
    @ViewById
    RefreshListView listView;
    /**
     * Visible only in voice mode; the two switch buttons swap it with the input box.
     */
    @ViewById
    Button btnRecordVoice;
    // more action layout
    @ViewById
    LinearLayout layoutActionMore;

    // record voice task
    @Bean
    RecordVoiceTask recordVoiceTask;

    // get chat history task
    @Bean
    GetChatHistoryTask getChatHistoryTask;

    // get chat status task
    @Bean
    GetChatStatusTask getChatStatusTask;

    // expression task
    @Bean
    ExpressionTask expressionTask;

    // chat session
    @Extra("sessionId")
    int sessionId;
    //send message
    @Bean
    SendMessageViaSmackTask sendMessageViaSmackTask;
    //is chat history detail
    @Extra("isChatHistory")
    boolean isChatHistory=false;
    // countdown task
    @Bean
    CountdownTask countdownTask;
    /**
     * Created in initTalkView for live chat or in updateChatHistoryView for history, and null
     * until one of them runs. The event handlers and dialog listeners that read it depend on that
     * having happened.
     */
    ChatMessageAdapter adapter;

    @Extra("patientId")
    String patientId;
    //session endtime
    @Extra("endTime")
    long endTime;
    @ViewById
    //layout expression
    LinearLayout layoutExpression;

    // current chat customer
    @Extra("customerId")
    int customerId;
    // current chat customer name
    @Extra("customerName")
    String customerName;

    // the uri of take photo
    Uri photoUri;

    // the flag indicates history meesages are all loaded
    boolean isLoaded = false;

    /**
     * True between onResume and onPause.
     */
    boolean resumed;

    // for chat history loader
    private int pageSize = 10;
    /**
     * Paging cursor for loadMessages. It starts at 0 and, after each non-empty page, becomes the
     * id of that page's element 0, which is passed back on the next request.
     */
    private long lastId = 0L;

    /**
     * Runs after views are injected. The send task is set up with the customer id before anything
     * else. The title is either the history title or the customer's name, and the countdown bar is
     * hidden in history mode. With no endTime extra (0), the status task is asked to load it and
     * no list is built here; a non-zero endTime goes straight to updateEndtime.
     */
    @AfterViews
    void init() {
        enableBackButton();
        //init send task
        sendMessageViaSmackTask.initSmack(customerId);
        if (isChatHistory){
            layoutCountdown.setVisibility(View.GONE);
            initTitle(getString(R.string.title_chat_history_detail));
        }else {
            initTitle(customerName);
        }
        if (endTime==0){
            getChatStatusTask.loadChatStatus(customerId, customerName, customerAvatar);
        }else {
            updateEndtime(endTime);
        }
    }


    /**
     * Stores the session end time, then builds the message view and starts the countdown. This is
     * the only caller of initTalkView, so the live list stays empty until it runs. The countdown
     * starts in history mode as well.
     */
    public void updateEndtime(long endTime1){
        endTime=endTime1;
        initTalkView();
        //start countdown task
        countdownTask.start();
    }

    /**
     * Live mode builds the adapter from the first page of local messages (loadMessages advances
     * lastId), wires the list and scrolls to the last row. History mode instead hides the input
     * area and hands loading to the history task.
     */
    private void initTalkView(){
        if (isChatHistory){
            layoutAction.setVisibility(View.GONE);
            getChatHistoryTask.getChatHistory(customerId, sessionId);
        }else {
            // build adapter
            adapter = new ChatMessageAdapter(
                this, loadMessages(), customerAvatar, loginUserManager.getUser().getAvatar());
        // In live mode an empty list hides both the no-content tip and the list; a non-empty one
        // shows only the list.
        adapter.setOnChatNoContentListener(new ChatMessageAdapter.OnChatNoContentListener() {
            @Override
            public void notify(int count) {

                if (count == 0) {
                    layoutNoContentTip.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {

                    layoutNoContentTip.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Touching the list closes the keyboard and the more-action panel. Returning false leaves
        // the touch to the list, so scrolling and row clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboardArea();
                return false;
            }
        });

        layoutChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Detects the keyboard by size. For example, a 1920-pixel root with layoutChat at
                // 1100 gives 820, which is over 200, so the list jumps to its last row and the
                // expression panel closes.
                int heightDiff = layoutChat.getRootView().getHeight() - layoutChat.getHeight();
                if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...

                    listView.setSelection(adapter.getCount() - 1);
                    layoutExpression.setVisibility(View.GONE);
                }
            }
        });

        // The activity itself is the refresh callback, so pulling the list calls OnRefreshListen.
        listView.setOnRefresh(ChatActivity.this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
        }
    }


    /**
     * Builds the read-only history view from a supplied list, repeating the live setup except that
     * an empty list shows the no-content tip. It registers the same refresh callback as live mode.
     */
    public void updateChatHistoryView(List<TalkDetail> list) {
        // build adapter
        adapter = new ChatMessageAdapter(
                this, list, customerAvatar, loginUserManager.getUser().getAvatar());
        adapter.setOnChatNoContentListener(new ChatMessageAdapter.OnChatNoContentListener() {
            @Override
            public void notify(int count) {

                if (count == 0) {
                    layoutNoContentTip.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {

                    layoutNoContentTip.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboardArea();
                return false;
            }
        });

        // Same keyboard-size check as the live view: a height difference over 200 pixels scrolls
        // to the last row and closes the expression panel.
        layoutChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = layoutChat.getRootView().getHeight() - layoutChat.getHeight();
                if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...

                    listView.setSelection(adapter.getCount() - 1);
                    layoutExpression.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnRefresh(ChatActivity.this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Reads up to pageSize (10) messages for the customer, using lastId as the cursor. Only a
     * non-empty page moves the cursor; for example, a page whose element 0 has id 57 makes the
     * next call pass 57. An empty page leaves lastId unchanged.
     */
    protected List<TalkDetail> loadMessages() {
        List<TalkDetail> list = sessionService.listChatMessages(customerId, lastId, pageSize);
        // update lastId
        if (list.size() > 0) {
            lastId = list.get(0).getId();
        }

        return list;
    }

    /**
     * Pull-to-refresh handler. Until an empty page comes back, each pull loads the next page and
     * hands it to the adapter, whose returned count becomes the selection index; for example, 10
     * added rows select index 10. After the first empty page, isLoaded stays true and later pulls
     * only end the refresh. endRefresh runs on every path, so the indicator always stops.
     */
    @Override
    public void OnRefreshListen() {
        if (!isLoaded) {
            List<TalkDetail> list = loadMessages();

            if (list.size() == 0) {
                isLoaded = true;
            } else {

                int increaseSize = adapter.appendHistoryMessages(list);
                listView.setSelection(increaseSize);
            }
        }

        listView.endRefresh();
    }

    /**
     * focus change in sendMessageEdit -
     * the focus change include two situations:
     * 1. the focus enters sendMessageEdit
     * 2. the focus leaves sendMessageEdit
     */
    @FocusChange(R.id.etSendMessage)
    void onSendMessageEditTextFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing; only gaining it closes the more-action panel.
        if (hasFocus) {
            //cover action more layout
            layoutActionMore.setVisibility(View.GONE);
        }
    }

    @AfterTextChange(R.id.etSendMessage)
    void afterTextChangedOnSendMessageEdit(TextView tv) {
        // Any non-empty text shows the send button, including text made only of spaces; sendText
        // then rejects blank text.
        if (tv.length() == 0) {
            btnSend.setVisibility(View.GONE);
        } else {
            btnSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the raw input on; clearing the box and the blank check both happen in sendText.
     */
    @Click(R.id.btnSend)
    void onSendButtonClick() {
        // get message from  send edit text
        String message = etSendMessage.getText().toString();
        sendText(message);
    }





    /**
     * right more button
     */
    @Click(R.id.ui_layout_toolbar_imgBtnRight)
    void onRightMoreButtonClick() {
        // Logs a ChatActivityClickEvent analytics event with ClickAction set to RightMoreButton
        // before building the dialog.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ClickAction", "RightMoreButton");
        MobclickAgent.onEvent(this, "ChatActivityClickEvent", hashMap);
        // Each dialog entry uses one of the listener fields below; cancelling the dialog runs a
        // listener that does nothing.
        ChatRightMoreButtonDialog dialog = new ChatRightMoreButtonDialog(this);
        dialog.setOnCaseBookViewClickListener(caseBookViewClickListener);
        dialog.setOnCustomerDetailViewClickListener(customerDetailViewClickListener);
        dialog.setOnFollowUpViewClickListener(followUpViewClickListener);
        dialog.setOnCancelListener(rightMoreDialogCancelClickListener);
        dialog.getDialog().show();
    }

    /**
     * //case book
     */
    private ChatRightMoreButtonDialog.OnCaseBookViewClickListener caseBookViewClickListener = new ChatRightMoreButtonDialog.OnCaseBookViewClickListener() {
        //event
        @Override
        public void onClick() {
            // Collects the customer's contact and the local paths of every type 2 (image) message,
            // walking from the last message back so the newest image comes first, then opens the
            // case book list with both.
            CustomerContact contact = customerService.findCustomerContact(customerId);
            //get current customer chat photos
            List<TalkDetail> list = adapter.getChatMessages();
            //current customer chat photos
            ArrayList<PhotoModel> models = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; i--) {
                TalkDetail t = list.get(i);
                if (t.getType() == 2) {
                    models.add(new PhotoModel(ChatImageManager.getMediaLocalPath(ChatActivity.this,
                            t.getDateline(), t.getContent())));
                }
            }
            //open case book list
            CustomerCaseBookListActivity_.intent(ChatActivity.this).contact(contact).photoModels(models).start();
        }
    };
    //customer detail
    private ChatRightMoreButtonDialog.OnCustomerDetailViewClickListener customerDetailViewClickListener = new ChatRightMoreButtonDialog.OnCustomerDetailViewClickListener() {
        // Builds the same newest-first image list as the case book entry and passes it, with the
        // customer and patient ids, to the patient detail screen.
        @Override
        public void onClick() {
            //current customer chat photos
            List<TalkDetail> list = adapter.getChatMessages();
            //photo models
            ArrayList<PhotoModel> models = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; i--) {
                TalkDetail t = list.get(i);
                if (t.getType() == 2) {
                    models.add(new PhotoModel(ChatImageManager.getMediaLocalPath(ChatActivity.this,
                            t.getDateline(), t.getContent())));
                }
            }
            //open customer detail
            PatientDetailActivity_.intent(ChatActivity.this).customerId(customerId).patientId(patientId).photoModels(models).start();
        }
    };
    //follow up
    private ChatRightMoreButtonDialog.OnFollowUpViewClickListener followUpViewClickListener = new ChatRightMoreButtonDialog.OnFollowUpViewClickListener() {
        //event
        @Override
        public void onClick() {
            //current customer
            CustomerContact contact = customerService.findCustomerContact(customerId);
            //open follow up list
            FollowUpCustomerDetailListActivity_.intent(ChatActivity.this).contact(contact).start();
        }
    };


    //on dialog  cancel
    private DialogInterface.OnCancelListener rightMoreDialogCancelClickListener = new DialogInterface.OnCancelListener() {
        // Cancelling the more-button dialog needs no action.
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    /**
     * send message to target customer
     * @param message
     */
    void sendText(String message) {
        // Blank text such as three spaces returns before the box is cleared, so nothing is sent
        // and the spaces stay. Otherwise the box is cleared, the send task returns the new
        // message, the message is added to the adapter, and the list scrolls to its end.
        if (message.trim().length() == 0) return;
        // clear sendMessageEdit text
        etSendMessage.setText("");
        TalkDetail t = sendMessageViaSmackTask.sendText(customerId, message);
        adapter.newMessage(t);
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Image counterpart of sendText: null or empty content is ignored. The content comes from
     * saveSendImage or from a resend.
     */
    void sendImage(String content) {
        if (content == null || "".equals(content)) return;

        TalkDetail t = sendMessageViaSmackTask.sendImage(customerId, content);
        adapter.newMessage(t);
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * Voice counterpart of sendText; its content comes from a RecordVoiceEvent or from a resend
     * and is sent as audio.
     */
    void sendVoice(String content) {
        if (content == null || "".equals(content)) return;

        TalkDetail t = sendMessageViaSmackTask.sendAudio(customerId, content);
        adapter.newMessage(t);
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * ui show for gallery
     */
    @Click(R.id.layoutGallery)
    protected void openGallery() {
        IntentUtils.startGalleryIntent(this, 3);
    }

    /**
     * ui show for camera
     */
    @Click(R.id.layoutCamera)
    protected void openCamera() {
        // The returned uri is kept because onTakePhoto reads the image from it rather than from
        // the result intent, and deletes it if the capture is cancelled.
        photoUri = IntentUtils.startCameraIntent(this);
    }

    @Click(R.id.btnChatMore)
    protected void openChatMoreAction() {
        // Toggles the more-action panel: showing it also hides the keyboard, and hiding it goes
        // through closeKeyboardArea. Either way the expression panel closes.
        if (layoutActionMore.getVisibility() == View.GONE) {
           //show more view
            layoutActionMore.setVisibility(View.VISIBLE);
            closeKeyboard();
        } else {
            closeKeyboardArea();
        }
        //hide layout expression
        layoutExpression.setVisibility(View.GONE);
    }
    /**
     * text model in or
     */
    @Click(R.id.btnSwitchKeyboard)
    protected void showEnterTextActionView() {
       //enter text view
        //hide layout action more
        layoutActionMore.setVisibility(View.GONE);
        //switch keyboard
        btnSwitchKeyboard.setVisibility(View.GONE);
        //switch voice
        btnSwitchVoice.setVisibility(View.VISIBLE);
        //expression
        btnExpression.setVisibility(View.VISIBLE);
        //record voice
        btnRecordVoice.setVisibility(View.GONE);
        //expression layout
        layoutExpression.setVisibility(View.GONE);
        //chat text edit
        etSendMessage.setVisibility(View.VISIBLE);
        //request focus
        etSendMessage.requestFocus();
    }

    /**
     * ui show for record voice model
     */
    @Click(R.id.btnSwitchVoice)
    protected void showRecordVoiceActionView() {

        // Voice mode: focus is cleared and the input hidden before the keyboard closes, then the
        // buttons swap so the keyboard switch and the record button show. showEnterTextActionView
        // undoes these visibility changes.
        etSendMessage.clearFocus();
        etSendMessage.setVisibility(View.GONE);
        closeKeyboardArea();
        layoutActionMore.setVisibility(View.GONE);
        //switch keyboard
        btnSwitchKeyboard.setVisibility(View.VISIBLE);
        //switch voice
        btnSwitchVoice.setVisibility(View.GONE);
        //expression
        btnExpression.setVisibility(View.GONE);
        //record voice
        btnRecordVoice.setVisibility(View.VISIBLE);
        //expression layout
        layoutExpression.setVisibility(View.GONE);

    }

    /**
     * expressions model in or
     */
    @Click(R.id.btnExpression)
    protected void showExpressionActionView() {
        //hide keyboard
        closeKeyboardArea();
        //hide more action view
        layoutActionMore.setVisibility(View.GONE);
        //handle display expression
        if (layoutExpression.getVisibility() == View.GONE) {
            // The keyboard and the more-action panel were already closed above, so opening the
            // expression panel leaves it as the only open panel.
            layoutExpression.setVisibility(View.VISIBLE);
        } else {
            layoutExpression.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog confirm to close session
     */
    @Click(R.id.layoutCloseChat)
    protected void closeSession() {
        // Only asks for confirmation; the session is closed in onPositiveButtonClicked when the
        // dialog reports DIALOG_REQUEST_CLOSE_SESSION.
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setRequestCode(DIALOG_REQUEST_CLOSE_SESSION)
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_close_session_confirm)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    /**
     * OpenMessageTemplate
     */
    @Click(R.id.layoutMessageTemplate)
    protected void openQuickReply() {
        // The chosen reply comes back through onQuickReply under the same request code, 10006.
        QuickReplyActivity_.intent(this).startForResult(10006);
    }


    /**
     * GalleryActivity select iamges
     */
    @OnActivityResult(10005)
    void onPickImage(int resultCode, Intent data) {
        // With RESULT_OK the extras carry a serializable "photos" list. Each photo is copied
        // through saveSendImage and sent as its own message, so picking three photos sends three
        // image messages. A null or empty list only shows a toast, and any other result code does
        // nothing.
        if (resultCode == RESULT_OK) {
            // get photo models
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photos != null && !photos.isEmpty()) {
                for (PhotoModel m : photos) {
                    // screen image and get thumbnail path
                    String content = ChatImageManager.saveSendImage(this, m.getOriginalPath());
                    sendImage(content);
                }
            } else {
                UIHelper.ToastMessage(this, R.string.tip_no_photo_selected);
            }
        }
    }

    /**
     * image intent
     */
    @OnActivityResult(10004)
    void onTakePhoto(int resultCode, Intent data) {
        // On success the image at photoUri is resolved to a file path, saved through saveSendImage
        // and sent. On any other result, the content entry at photoUri is deleted if one exists.
        if (resultCode == RESULT_OK) {
            //get image path
            String sourcePath = AppUtils.getPathFromMedia(this, photoUri);
            if (photoUri != null) {
                // screen image and get thumbnail path
                String content = ChatImageManager.saveSendImage(this, sourcePath);
                sendImage(content);
            }

        } else if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
        }
    }

    /**
     * quick reply
     */
    @OnActivityResult(10006)
    void onQuickReply(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The reply is placed in the input box, not sent; the text change shows the send
            // button and the user sends it.
            etSendMessage.setText(data.getStringExtra("content"));
        }
    }

    /**
     * time select
     */
    @OnActivityResult(10026)
    void onAddPlus(int requestCode,Intent data){
        // Continues only when the first argument equals RESULT_OK. The selected time text is
        // formatted into the tip string resource and added as a tip for this customer.
        if (requestCode==RESULT_OK){
            //to do chat message
            String selectedTimeInfo = data.getStringExtra("selectedTimeInfo");
            sendMessageViaSmackTask.addTip(customerId, String.format(getString(R.string.text_plus_chat_tip_message), selectedTimeInfo));
        }
    }


    /**
     * Clears focus from the input box, then asks the input method to hide the keyboard for that
     * box's window.
     */
    private void closeKeyboard() {
        // handle focus
        etSendMessage.clearFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
    }


    /**
     * hide keyboard function
     * 1. hide keyboard
     * 2. hide more action layout
     */
    protected void closeKeyboardArea() {
        closeKeyboard();

        layoutActionMore.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events for the whole life of the activity, including while it is paused; only the
        // RecordVoiceEvent handler checks resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the sound player instance when the chat is destroyed.
        SoundPlayer.getInstance().release();
    }

    /**
     * Delivery results update the row by message id: success sets status 1 and failure sets status
     * 3. PlayVoiceEvent also sets status 1.
     */
    public void onEventMainThread(SendMessageSuccessEvent event) {
        //update adapter
        adapter.updateMessageStatus(event.getMessageId(), 1);
    }

    public void onEventMainThread(SendMessageErrorEvent event) {
        //send message error
        adapter.updateMessageStatus(event.getMessageId(), 3);
    }

    /**
     * Adds the incoming messages and scrolls to the newest row.
     */
    public void onEventMainThread(MessageDisplayEvent event) {
        adapter.newMessages(event.getMessages());
        listView.setSelection(listView.getCount() - 1);
    }

    public void onEventMainThread(ChatTipReceivedEvent event) {
        adapter.newMessage(event.getTip());
        listView.setSelection(listView.getCount() - 1);
        // For status 20002 the session list entry is refreshed: its end time becomes now, and its
        // last-talk text comes from the row just before the tip that was added. With 5 rows, the
        // tip is index 4 and index 3 supplies the text: its content for type 1, the image or voice
        // label for types 2 and 3, and empty otherwise. With fewer than 2 rows, only the end time
        // is updated.
        if (event.getStatusCode() == 20002) {
            //find last message to update session list time display
            List<TalkDetail> list = adapter.getChatMessages();
            if (list.size() < 2) {
                logicSessionService.modifyChatSessionEndTime(customerId, new Date());
                return;
            }
            TalkDetail t = list.get(list.size() - 2);
            String content;
            if (t.getType() == 1) {
                content = t.getContent();
            } else if (t.getType() == 2) {
                content = getString(R.string.text_session_type_image);
            } else if (t.getType() == 3) {
                content = getString(R.string.text_seesion_type_voice);
            } else {
                content = "";
            }
            logicSessionService.modifyChatSessionEndTime(customerId, new Date());
            logicSessionService.modifySessionLastTalk(customerId, content, t.getType());
        }
    }

    public void onEventMainThread(OpenChatImageGalleryEvent event) {

        // Image messages are collected in list order, and position is the tapped id's index among
        // them. For example, images at rows 1, 4 and 7 with the tap on row 4 give position 1; an
        // id that is not found leaves position 0.
        List<TalkDetail> list = adapter.getChatMessages();
        int position = 0, photoCount = 0;
        ArrayList<PhotoModel> models = new ArrayList<>();
        for (TalkDetail t : list) {
            if (t.getType() == 2) {
                if (t.getId() == event.getMessageId()) {
                    position = photoCount;
                }
                models.add(new PhotoModel(ChatImageManager.getMediaLocalPath(this,
                        t.getDateline(), t.getContent())));
                photoCount++;
            }
        }

        IntentUtils.startImageGalleryIntent(this, models, position, false);
    }

    public void onEventMainThread(OpenChatMessageLongClickEvent event) {
        TalkDetail message = event.getMessage();
        showLongClickDialog(message);
    }

    /**
     * Playing a voice message clears its unread mark in storage and sets its row status to 1.
     */
    public void onEventMainThread(PlayVoiceEvent event) {

        // update message status to play status
        logicSessionService.clearChatMessageUnread(event.getMessageId());
        //update
        adapter.updateMessageStatus(event.getMessageId(), 1);
    }

    public void onEventMainThread(RecordVoiceEvent event) {
        // only a voice held in this chat: a follow-up plan opened above it records its own
        if (!resumed) return;
        sendVoice(event.getContent());
    }

    /**
     * Stores the measured voice duration, then updates the matching row, both keyed by message id.
     */
    public void onEventMainThread(UpdateVoiceDurationEvent event) {
        logicSessionService.modifyVoiceMessageDuration(event.getMessageId(), event.getDuration());
        adapter.updateVoiceMessageDuration(event.getMessageId(), event.getDuration());
    }

    /**
     * The service removes the stored message and returns it, and its row is dropped. Its content
     * is then sent again by type (1 text, 2 image, 3 voice), which adds a fresh row at the end.
     * Other types are removed without being resent.
     */
    public void onEventMainThread(ReSendChatMessage event) {
        // try to remove uncome message and get the message content
        TalkDetail t = logicSessionService.removeMessageForResend(this, event.getMessageId());
        // remove message ui
        adapter.removeMessage(event.getMessageId());
        listView.setSelection(adapter.getCount() - 1);
        // send again
        switch (t.getType()) {
            case 1:
                sendText(t.getContent());
                break;
            case 2:
                sendImage(t.getContent());
                break;
            case 3:
                sendVoice(t.getContent());
            default:
                break;
        }
    }

    /**
     * Opens patient detail with this chat's customer and the patient id from the event, without
     * the photo list that the more-button entry passes.
     */
    public void onEventMainThread(OpenCustomerDetailEvent event) {
        PatientDetailActivity_.intent(this).customerId(
                customerId).patientId(event.getPatientId()).start();
    }
    public void onEventMainThread(ChatTagClickEvent event) {
        // Type 1 opens template management in bind mode for this customer. Type 2 opens the case
        // book list only if a contact exists for this customer and patient. Type 3 opens the
        // follow-up record with the event's id, and other types are ignored.
        switch (event.getType()) {
            //open follow up template activity
            case 1:
                FollowUpTemplateManagerActivity_.intent(this).isRequestBind(true).customerId(customerId).customerName(customerName).memberId(patientId).start();
                break;

            //open case book list activity
            case 2:
                CustomerContact contact = customerService.findCustomerContact(customerId,patientId);
                if (contact != null) {
                    CustomerCaseBookListActivity_.intent(this).contact(contact).start();
                }
                break;

            //open follow up record activity
            case 3:
                RecordDetailActivity_.intent(this).recordId(event.getId()).start();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the long-click dialog for the message's type and wires its three entries to the
     * listener fields below.
     */
    private void showLongClickDialog(TalkDetail message) {
        ChatMessageLongClickDialog dialog = new ChatMessageLongClickDialog(message.getType(), this);
        dialog.setMessage(message);
        dialog.setOnTopItemClickListener(topItemClickListener);
        dialog.setOnCenterItemClickListener(centerItemClickListener);
        dialog.setOnBottomItemClickListener(bottomItemClickListener);

        dialog.getDialog().show();
    }

    /**
     * Opens case book creation seeded with the long-pressed message and the chat's images, newest
     * first.
     */
    private ChatMessageLongClickDialog.OnTopItemClickListener topItemClickListener = new ChatMessageLongClickDialog.OnTopItemClickListener() {
        @Override
        public void onClick(TalkDetail message) {
            List<TalkDetail> list = adapter.getChatMessages();
            ArrayList<PhotoModel> models = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; i--) {
                TalkDetail t = list.get(i);
                if (t.getType() == 2) {
                    models.add(new PhotoModel(ChatImageManager.getMediaLocalPath(ChatActivity.this,
                            t.getDateline(), t.getContent())));
                }
            }
            CreateCaseBookActivity_.intent(ChatActivity.this).customerId(customerId).customerName(customerName).message(message).photoModels(models).start();
        }
    };

    /**
     * Copies the message content to the clipboard. Any exception is swallowed, and in that case no
     * toast appears.
     */
    private ChatMessageLongClickDialog.OnCenterItemClickListener centerItemClickListener = new ChatMessageLongClickDialog.OnCenterItemClickListener() {
        @Override
        public void onClick(TalkDetail message) {
            //copy the selected message into clipboard
            try {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(message.getContent());
                Toast.makeText(ChatActivity.this, R.string.tip_copy_into_clipboard, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * The bottom entry has no action.
     */
    private ChatMessageLongClickDialog.OnBottomItemClickListener bottomItemClickListener = new ChatMessageLongClickDialog.OnBottomItemClickListener() {
        @Override
        public void onClick(TalkDetail message) {
        }
    };
    /**
     * Wraps the stored end time in a Date. It holds the endTime extra, or 0 when none was given,
     * until updateEndtime replaces it.
     */
    public Date getSessionEndTime() {
        return new Date(endTime);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_REQUEST_CLOSE_SESSION:
                // The action task closes the session, the countdown stops and the more-action
                // panel hides. The session list entry then gets the current time as its end time
                // and the session-closed text as a type 1 last talk.
                chatActionTask.closeSession(customerId);
                //stop timer
                countdownTask.stop();
                //hide more action view
                layoutActionMore.setVisibility(View.GONE);
                //update session end time
                logicSessionService.modifyChatSessionEndTime(customerId,new Date());
                //update session last talk
                logicSessionService.modifySessionLastTalk(customerId, getString(R.string.tip_session_closed), 1);
                break;

        }
    }

    /**
     * Cancelling the close dialog leaves the session open.
     */
    @Override
    public void onNegativeButtonClicked(int i) {

    }

    /**
     * The close dialog sets no neutral button.
     */
    @Override
    public void onNeutralButtonClicked(int i) {

    }
    /**
     * Starts analytics timing and marks the chat visible for the RecordVoiceEvent check; onPause
     * ends both.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //统计时长
        resumed = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);  //统计时长
        resumed = false;
    }

}
