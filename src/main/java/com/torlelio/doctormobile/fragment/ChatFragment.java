/*
 * Shows the chat tab: the list of chat sessions, a certification banner, an advert pager, a
 * network warning and today's appointment tip. The fragment registers itself on the EventBus in
 * onCreate and unregisters in onDestroy. Between those calls, the onEventMainThread handlers
 * receive incoming sessions, certification status, advert data and order notices, and refresh the
 * adapter and views from them. init builds the adapter from stored sessions once the views are
 * bound, then starts the appointment fetch and the websocket connection. onResume reloads sessions
 * from storage and posts the summed unread count. setRetainInstance keeps the same instance, and
 * its adapter field, when the views are re-created.
 */
package com.torlelio.doctormobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.liangfeizc.slidepageindicator.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.AttestationActivity_;
import com.torlelio.doctormobile.activity.ChatActivity_;
import com.torlelio.doctormobile.activity.MyCardActivity_;
import com.torlelio.doctormobile.activity.appointment.AppointmentMainActivity_;
import com.torlelio.doctormobile.activity.appointment.ConfirmAppointmentActivity_;
import com.torlelio.doctormobile.adapter.AdImagePagerAdapter;
import com.torlelio.doctormobile.adapter.ChatSessionAdapter;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.event.AppGoForegroundEvent;
import com.torlelio.doctormobile.event.CertStatusReceivedEvent;
import com.torlelio.doctormobile.event.ChatLoadCertEvent;
import com.torlelio.doctormobile.event.GetOrderNoticeEvent;
import com.torlelio.doctormobile.event.MessageDisplayEvent;
import com.torlelio.doctormobile.event.MessageReceivedEvent;
import com.torlelio.doctormobile.event.MessageReceivedViaSmackEvent;
import com.torlelio.doctormobile.event.NetConnectErrorEvent;
import com.torlelio.doctormobile.event.ShowOrderMessageNotificationEvent;
import com.torlelio.doctormobile.event.UnreadEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.ActivityInfoModel;
import com.torlelio.doctormobile.model.converter.ChatDataConverter;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.service.logic.OrderMessageService;
import com.torlelio.doctormobile.service.logic.SessionService;
import com.torlelio.doctormobile.task.background.SocketTask;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;
import com.torlelio.doctormobile.task.background.cert.CertStatusTask;
import com.torlelio.doctormobile.task.background.chat.LoadAdInfoTask;
import com.torlelio.doctormobile.task.background.order.OrderMessageTask;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.ViewById;

/**
 * 消息fragment
 *
 */
@EFragment(R.layout.fragment_chat)
public class ChatFragment extends Fragment implements ISimpleDialogListener {

    /**
     * Count of today's order notices, written by the GetOrderNoticeEvent handler and read by
     * initAppoTip. Being static, it is shared by every instance and outlives the fragment, so
     * onResume can show the last known value.
     */
    public static int APPO_TIP_COUNT = 0;
    @ViewById
    protected Button btnNavRight;
    @ViewById
    protected TextView tvNavTitle;
    @ViewById
    protected ListView listView;

    @ViewById
    protected LinearLayout noContentTipView;
    @ViewById
    protected AutoScrollViewPager adViewPager;
    @ViewById
    protected CirclePageIndicator adPageIndicator;
    @ViewById
    protected FrameLayout layoutAd;
    @ViewById
    protected RelativeLayout layoutCert;
    @ViewById
    protected TextView tvNetWarning;

    @Bean
    protected CustomerService logicCustomerService;
    @Bean
    protected SessionService logicSessionService;

    @Bean
    protected CertStatusTask certStatusTask;
    @Bean
    protected LoadAdInfoTask loadAdInfoTask;
    @Bean
    protected LoginUserManager loginUserManager;
    @ViewById
    TextView tvAppointmentTip;
    @Bean
    OrderMessageTask orderMessageTask;
    @Bean
    OrderMessageService orderMessageLogicService;
    @Bean
    AppointmentTask appointmentTask;
    @Bean
    SocketTask socketTask;

    /**
     * Null until initViews runs or a message event arrives first, in which case the handler
     * creates it from the event's sessions; onResume skips the session refresh while it is null.
     */
    ChatSessionAdapter adapter;
    /**
     * Customer whose chat was opened from the list; the message handlers clear that customer's
     * unread count and forward new details for it. onResume resets it to 0.
     */
    int activeCustomerId;

    /**
     * Session chosen by the last long press, removed when the dialog's positive button is pressed;
     * -1 until a session is chosen.
     */
    long selectedSessionId = -1;
    /**
     * Set in onCreate when a saved state is passed, and cleared in onDestroy. While it is true and
     * an adapter exists, init skips the title, the adapter setup and the appointment fetch.
     */
    private boolean hasSaveInstanceState = false;

    @AfterViews
    protected void init() {
        // View setup runs on a fresh creation, and after a restore while no adapter has been set
        // up yet.
        if (!hasSaveInstanceState || adapter == null) {
            tvNavTitle.setText(R.string.text_chat);
            btnNavRight.setText(getString(R.string.text_my_card));
            btnNavRight.setVisibility(View.VISIBLE);
            // Builds a fresh adapter from stored sessions and then either loads adverts or
            // requests the certification status.
            initViews();

            //更新预约数据
            appointmentTask.getAppointmentTodayNotice();
            orderMessageTask.initAppointmentCountView();
            // Runs after the appointment requests within the same guarded block, so a restore that
            // already has an adapter does not connect again.
            socketTask.connectWebSocket();
        }
    }

    /**
     * 订单消息
     * @param event
     */
    public void onEventMainThread(GetOrderNoticeEvent event) {
        // The tip count is the size of the notice list, e.g. 3 orders give 3 and an empty list
        // gives 0.
        APPO_TIP_COUNT = event.getOrderList().size();
        initAppoTip();
    }

    private void initAppoTip(){
        // Zero or a negative count shows the empty message; any positive count is formatted into
        // the tip string.
        if (APPO_TIP_COUNT > 0) {
            tvAppointmentTip.setText(getString(R.string.text_order_message_today_tip, APPO_TIP_COUNT));
        }  else {
            tvAppointmentTip.setText(R.string.text_order_message_empty);
        }
    }

    @Click(R.id.layout_appointment)
    protected void onAppointmentClick() {

        // Changes the read status first, so the count view refresh that follows reads the updated
        // status before the appointment screen opens.
        orderMessageTask.modifyReadStatus();
        orderMessageTask.updateAppointmentCountView();
        AppointmentMainActivity_.intent(this).start();
    }

    @Click(R.id.layout_confirm_appointment)
    protected void onConfirmAppointmentClick() {
        ConfirmAppointmentActivity_.intent(this).start();
    }

    @Click(R.id.btnNavRight)
    protected void openDimension() {
        // Every click on this tab logs the same analytics event name; only the ClickAction value
        // tells the clicks apart.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "MyCardButton");
        MobclickAgent.onEvent(getActivity(), "ChatTabViewClickEvent", map);
        MyCardActivity_.intent(ChatFragment.this).start();
    }

    @Click(R.id.layoutCert)
    public void openAttestation() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "NoIdentifyLayout");
        MobclickAgent.onEvent(getActivity(), "ChatTabViewClickEvent", map);
        AttestationActivity_.intent(getActivity()).start();
    }

    protected void registerEvents() {
        EventBus.getDefault().register(this);
    }

    protected void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // Registering here rather than in onResume lets the handlers keep receiving events while
        // the fragment is paused, until onDestroy.
        registerEvents();

        if (saveInstanceState != null) {
            hasSaveInstanceState = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(getActivity());

        // No chat is open once this tab is showing again, so incoming messages are no longer
        // cleared or forwarded for the previous customer.
        this.activeCustomerId = 0;
        // Redraws the tip from the static count, which an order notice may have changed while
        // another screen was showing.
        initAppoTip();

        if (adapter != null) {
            List<TalkSession> sessions = this.logicSessionService.listChatSession();
            this.adapter.updateChatSessions(sessions);

            // Posts the unread total of the freshly loaded sessions so other listeners can show
            // it.
            sendSessionsUnreadEvent(adapter.getChatSessions());

            // An empty session list swaps the list for the no-content tip, and a non-empty one
            // swaps them back.
            if (sessions.size() == 0) {
                this.noContentTipView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            } else {
                this.noContentTipView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
        }

        clearShortCutBadge();

        //更新Tabbar APPO_TIP_COUNT

        orderMessageTask.updateAppointmentCountView();
        orderMessageTask.updateAppointmentTipView();


    }

    /**
     * 清除桌面图标上得未读数字
     */
    private void clearShortCutBadge() {
        // The manufacturer is compared case-insensitively. Samsung and Sony each get their own
        // launcher broadcast setting the badge to 0 for the splash activity; other devices get no
        // broadcast.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            Intent localIntent1 = new Intent(
                    "android.intent.action.BADGE_COUNT_UPDATE");
            localIntent1.putExtra("badge_count", 0);
            localIntent1.putExtra("badge_count_package_name", getActivity().getPackageName());
            localIntent1.putExtra("badge_count_class_name", getActivity().getPackageName() + ".activity.SplashActivity_");
            getActivity().sendBroadcast(localIntent1);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            Intent badgeIntent = new Intent();
            badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
            badgeIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
            badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", getActivity().getPackageName() + ".activity.SplashActivity_");
            badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", 0);
            badgeIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", getActivity().getPackageName());
            getActivity().sendBroadcast(badgeIntent);
        }
    }

    private void loadAd() {
        loadAdInfoTask.loadAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the restore flag so the next onCreate decides it again from its own saved state.
        hasSaveInstanceState = false;

        unregisterEvents();
    }

    @ItemClick
    public void listViewItemClicked(TalkSession session) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "ChatSessionItemClick");
        MobclickAgent.onEvent(getActivity(), "ChatTabViewClickEvent", map);
        // Set before unread is cleared, so later message events for this customer are cleared too
        // and forwarded as MessageDisplayEvent while the chat screen is open.
        activeCustomerId = session.getCid();

        //清除该用户的未读消息数
        this.logicSessionService.clearSessionUnread(activeCustomerId);

        this.logicSessionService.getTalkSession(this.activeCustomerId);
        this.logicCustomerService.findCustomerContact(session.getCid(), "");

        ChatActivity_.intent(this).customerId(session.getCid()).customerName(session.getCname()).customerAvatar(session.getAvatar()).start();

    }

    @ItemLongClick
    public void listViewItemLongClicked(TalkSession session) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "ChatSessionLongItemClick");
        MobclickAgent.onEvent(getActivity(), "ChatTabViewClickEvent", map);

        // Remembered because the dialog's button callback receives no session.
        selectedSessionId = session.getId();

        // The target fragment routes the dialog's button presses back to onPositiveButtonClicked
        // and the other listener methods.
        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                .setTargetFragment(ChatFragment.this, 0)
                .setTitle(R.string.text_remove_session)
                .setMessage(R.string.tip_remove_session_confirm)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel).show();
    }

    public void onEventMainThread(MessageReceivedEvent messageReceivedEvent) {
        // A received message shows the connection works, so the network warning is hidden.
        tvNetWarning.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new ChatSessionAdapter(getActivity(), ChatDataConverter.convertChatSessions(messageReceivedEvent.getSessions()));
        }

        // Stores the incoming sessions and returns their new details keyed by customer id.
        Map<Integer, List<TalkDetail>> details = logicSessionService.saveUpdateSessions(messageReceivedEvent.getSessions());

        //清除该用户的未读消息数
        this.logicSessionService.clearSessionUnread(activeCustomerId);

        // While no chat is open, activeCustomerId is 0, so details are forwarded only if the map
        // holds key 0.
        if (details.containsKey(activeCustomerId)) {
            EventBus.getDefault().post(new MessageDisplayEvent(activeCustomerId, details.get(activeCustomerId)));
        }

        // An empty event leaves the list as it is. Otherwise the list is reloaded from storage
        // rather than taken from the event, so it also contains sessions that were stored earlier.
        if (messageReceivedEvent.getSessions().size() > 0) {
            List<TalkSession> sessions = this.logicSessionService.listChatSession();
            this.adapter.updateChatSessions(sessions);

            sendSessionsUnreadEvent(sessions);

            if (sessions.size() == 0) {
                this.noContentTipView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            } else {
                this.noContentTipView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same steps as the MessageReceivedEvent handler, for sessions that arrive through the other
     * message channel.
     */
    public void onEventMainThread(MessageReceivedViaSmackEvent messageReceivedViaSmackEvent) {
        tvNetWarning.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new ChatSessionAdapter(getActivity(), ChatDataConverter.convertChatSessions(messageReceivedViaSmackEvent.getSessions()));
        }

        Map<Integer, List<TalkDetail>> details = logicSessionService.saveUpdateSessions(messageReceivedViaSmackEvent.getSessions());

        //清除该用户的未读消息数
        this.logicSessionService.clearSessionUnread(activeCustomerId);

        if (details.containsKey(activeCustomerId)) {
            EventBus.getDefault().post(new MessageDisplayEvent(activeCustomerId, details.get(activeCustomerId)));
        }

        if (messageReceivedViaSmackEvent.getSessions().size() > 0) {
            List<TalkSession> sessions = this.logicSessionService.listChatSession();
            this.adapter.updateChatSessions(sessions);

            sendSessionsUnreadEvent(sessions);

            if (sessions.size() == 0) {
                this.noContentTipView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            } else {
                this.noContentTipView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(NetConnectErrorEvent netConnectErrorEvent) {
        // Stays visible until the next message event hides it.
        this.tvNetWarning.setVisibility(View.VISIBLE);
    }

    /**
     * Sums unread counts across sessions, e.g. sessions with 2 and 5 unread post UnreadEvent(7),
     * and an empty list posts 0.
     */
    private void sendSessionsUnreadEvent(List<TalkSession> sessions) {
        int num = 0;
        for (TalkSession session : sessions) {
            num += session.getUnread();
        }

        EventBus.getDefault().post(new UnreadEvent(num));
    }

    public void initViews() {
        // The banner is shown only for exactly 0; other values leave it as the layout sets it.
        if (loginUserManager.getUser().getIsVerified() == 0) {
            this.layoutCert.setVisibility(View.VISIBLE);
        }

        List<TalkSession> sessions = this.logicSessionService.listChatSession();
        adapter = new ChatSessionAdapter(getActivity(), sessions);
        listView.setAdapter(adapter);
        loadInfo();
    }

    public void onEventMainThread(CertStatusReceivedEvent certStatusReceivedEvent) {

        // Status 3 counts as verified: the banner hides, the cached user is marked verified, and
        // adverts load only while the ad layout is still hidden, so a visible pager is not
        // reloaded. Any other status hides adverts and shows the banner.
        if (certStatusReceivedEvent.getStatus() == 3) {
            this.layoutCert.setVisibility(View.GONE);
            this.loginUserManager.getUser().setIsVerified(1);

            if (layoutAd.getVisibility() == View.GONE) {
                loadAd();
            }
        } else {
            this.layoutAd.setVisibility(View.GONE);
            this.layoutCert.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(ActivityInfoModel activityInfoModel) {
        // The advert data arrives as the event object itself, and its items fill the pager.
        initAdView(activityInfoModel.mItems);
    }

    public void onEventMainThread(AppGoForegroundEvent appGoForegroundEvent) {
        // Each return to the foreground rechecks certification or reloads adverts.
        loadInfo();
    }

    public void onEventMainThread(ChatLoadCertEvent loadCertEvent) {
        certStatusTask.getCertStatus();
    }

    public void onEventMainThread(ShowOrderMessageNotificationEvent showOrderMessageNotificationEvent) {
        MobclickAgent.onEvent(getActivity(), "ShowOrderMessageNotificationEvent");
    }

    private void loadInfo() {
        // A verified user gets adverts straight away. Otherwise the status request answers with
        // CertStatusReceivedEvent, which may then load the adverts.
        if (loginUserManager.getUser().getIsVerified() == 1) {
            this.layoutCert.setVisibility(View.GONE);
            loadAd();
        } else {
            certStatusTask.getCertStatus();
        }
    }

    private void initAdView(List<com.torlelio.doctormobile.model.ActivityInfoModel.ActivityItem> items) {

        AdImagePagerAdapter adImagePagerAdapter = new AdImagePagerAdapter(getActivity(), items);
        // Looping is turned off, and pages advance every 5 * 1000 = 5000 ms.
        adImagePagerAdapter.setInfiniteLoop(false);
        adViewPager.setAdapter(adImagePagerAdapter);
        adViewPager.setInterval(5 * 1000);
        adViewPager.startAutoScroll();

        // The ad layout is shown only once the pager has items; the certification handler checks
        // this visibility before loading again.
        layoutAd.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPositiveButtonClicked(int i) {
        // Removes the session from storage first, then from the adapter, using the id from the
        // last long press.
        logicSessionService.removeSession(selectedSessionId);

        adapter.removeSession(selectedSessionId);
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onAttach(Activity paramActivity)
    {
        super.onAttach(paramActivity);
        // Keeps this instance, with its adapter and fields, when the activity is re-created.
        setRetainInstance(true);
    }
}
