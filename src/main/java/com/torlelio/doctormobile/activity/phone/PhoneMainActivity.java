/*
 * Shows the phone visit settings: the price, the time limit and a list of weekly time slots that
 * can each be switched on or off. PhoneTask.getSwitchPhoneStatus loads the data, and the result
 * arrives as a SwitchPhoneEvent. Each change to the list or its enabled flags rebuilds
 * validTimeDuration, the enabled slots in minutes of the week. isDataValid uses it to block
 * switching on a slot that overlaps another. Child screens are opened with request codes. On
 * RESULT_OK they either reload everything from the task or update the price or limit label
 * directly.
 */
package com.torlelio.doctormobile.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.adapter.PhoneListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.event.RemovePhoneEvent;
import com.torlelio.doctormobile.event.SwitchPhoneEvent;
import com.torlelio.doctormobile.event.SwitchPhoneItemEvent;
import com.torlelio.doctormobile.model.PhoneDetail;
import com.torlelio.doctormobile.task.background.phone.PhoneTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_phone_main)
public class PhoneMainActivity extends BaseFragmentActivity implements ISimpleDialogListener{

    private CommonListView listView;
    private PhoneListAdapter adapter;
    @ViewById
    ScrollView scrollView;
    @ViewById
    RelativeLayout layoutPhonePrice;


    @ViewById
    TextView tvPhonePrice;
    @ViewById
    TextView tvPhoneTimeLimit;

    private int price;
    private int timeLimit;

    /**
     * Holds one {start, end} pair per selected day of each enabled slot, in minutes from the start
     * of Sunday. For example, Monday (index 1) 09:00-10:00, with start 540 and end 600, becomes
     * {1980, 2040}.
     */
    private ArrayList<long[]> validTimeDuration = new ArrayList<>();
    /**
     * The order is Sunday first, matching the dayTimes index, so minuteOfWeek / 1440 selects the
     * weekday name.
     */
    private static final int[] weekdayStringIds = {R.string.text_sunday,R.string.text_monday, R.string.text_tuesday,R.string.text_wednesday,R.string.text_thursday,R.string.text_friday, R.string.text_saturday};

    /**
     * Set on long click and read when the dialog is confirmed and again when RemovePhoneEvent
     * removes the row.
     */
    private String removePhoneId;
    private ArrayList<PhoneDetail> phoneList;
    private int switchPosition;
    private String visitCondition;

    @Bean
    PhoneTask phoneTask;

    @AfterViews
    protected void init() {
        initTitle(R.string.title_phone);
        enableBackButton();
        listView = new CommonListView(this, null);
        adapter = new PhoneListAdapter(this);
        listView.setStatus(CommonListView.ListStatus.IDLE);
        listView.getListView().setDividerHeight(0);
        listView.getListView().setAdapter(adapter);
        // Tapping a slot opens it for editing under request 10037 and passes the current list
        // along.
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                if (item instanceof PhoneDetail) {
                    PhoneDetail phoneDetail = (PhoneDetail)item;
                    AddPhoneActivity_.intent(PhoneMainActivity.this).phoneId(phoneDetail.getId()).phoneList(phoneList).startForResult(10037);
                }
            }
        });
        // Returns true only for PhoneDetail rows. This consumes the long press so no normal click
        // follows; other rows fall through.
        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                boolean ret = false;
                if (item instanceof PhoneDetail) {
                    PhoneDetail phoneDetail = (PhoneDetail)item;
                    removePhone(phoneDetail.getId());
                    ret = true;
                }
                return ret;
            }
        });
        adapter.setOnSwitchClickListener(switchOnClickListener);
        // Initial load; the result arrives in onEventMainThread(SwitchPhoneEvent).
        phoneTask.getSwitchPhoneStatus();
    }

    /**
     * Expands the candidate slot into one interval per selected day and compares each with every
     * enabled interval. It reports the first overlap it finds. The candidate is checked only while
     * disabled, so its own intervals are never in validTimeDuration.
     */
    private boolean isDataValid(PhoneDetail phoneDetail) {
        List<long[]> currentTimeDuration = new ArrayList<>();
        for (int i = 0; i < phoneDetail.getDayTimes().length; i++) {
            if (phoneDetail.getDayTimes()[i] == 1) {
                long startTime = i * 24 * 60 + phoneDetail.getStartTime();
                long endTime = i * 24 * 60 + phoneDetail.getEndTime();
                long[] timeDuration = {startTime, endTime};
                currentTimeDuration.add(timeDuration);
            }
        }
        for (int i = 0; i < currentTimeDuration.size(); i++) {
            for (int j = 0; j < validTimeDuration.size(); j++) {

                // The overlap test is half-open, so touching slots are allowed. For example, a new
                // 10:00-11:00 (600) against 09:00-10:00 (end 600) gives 600 < 600, which is false,
                // so no conflict.
                if (currentTimeDuration.get(i)[0] < validTimeDuration.get(j)[1] && currentTimeDuration.get(i)[1] > validTimeDuration.get(j)[0]) {
                    DecimalFormat mFormat= new DecimalFormat("00");
                    StringBuffer invalidTimeBuffer = new StringBuffer();
                    invalidTimeBuffer.append(getString(R.string.tip_time_invalid_repeat) + ":\"");
                    // Taking the value mod 1440 gives the minute of the day. Dividing that by 60
                    // gives hours and mod 60 gives minutes, so 1980 gives 540, shown as 09:00. The
                    // weekday uses the start divided by 1440, so 1 gives Monday.
                    invalidTimeBuffer.append(mFormat.format(currentTimeDuration.get(i)[0] % (24 * 60) / 60) + ":" + mFormat.format(currentTimeDuration.get(i)[0] % (24 * 60) % 60));
                    invalidTimeBuffer.append("-");
                    invalidTimeBuffer.append(mFormat.format(currentTimeDuration.get(i)[1] % (24 * 60) / 60) + ":" + mFormat.format(currentTimeDuration.get(i)[1] % (24 * 60) % 60));
                    invalidTimeBuffer.append("，");
                    invalidTimeBuffer.append(getString(weekdayStringIds[(int)currentTimeDuration.get(i)[0] / (24 * 60)]) + "\"");
                    UIHelper.croutonAlert(this, invalidTimeBuffer.toString());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilt from scratch after each load, removal or switch so overlap checks never use stale
     * flags. It needs phoneList to be non-null.
     */
    private void updateValidTimeDuration() {
            validTimeDuration.clear();
            for (int i = 0; i < phoneList.size(); i++) {
                PhoneDetail item = phoneList.get(i);
                if (item.isEnabled()) {
                    for (int j = 0; j < item.getDayTimes().length; j++) {
                        if (item.getDayTimes()[j] == 1) {
                            long startTime = j * 24 * 60 + item.getStartTime();
                            long endTime = j * 24 * 60 + item.getEndTime();
                            long[] timeDuration = {startTime, endTime};
                            validTimeDuration.add(timeDuration);
                        }
                    }
                }
            }
    }


    @Click(R.id.layoutPhonePrice)
    protected void setPhonePrice() {
        SetPhonePriceActivity_.intent(this).price(price).startForResult(10033);
    }

    @Click(R.id.layoutTimeLimit)
    protected void openPhoneTimeLimit() {
        SetPhoneTimeLimitActivity_.intent(this).timeLimit(timeLimit).startForResult(10038);
    }

    @Click(R.id.layoutAddVisit)
    protected void openAddVisit() {
        AddPhoneActivity_.intent(this).phoneList(phoneList).startForResult(10035);
    }

    // Enabling an item is only allowed if its times don't overlap already enabled items
    private PhoneListAdapter.OnSwitchClickListener switchOnClickListener = new PhoneListAdapter.OnSwitchClickListener() {
        // Switching off is sent straight away. Switching on is sent only when isDataValid passes.
        // The last argument is the new state: 1 when the slot is currently off, 0 when on. The
        // local flag is flipped later, in the SwitchPhoneItemEvent handler.
        @Override
        public void onClick(int position) {
            switchPosition = position;
            PhoneDetail item = phoneList.get(position);
            if (item.isEnabled()) {
                phoneTask.switchPhoneItem(position, item.getId(), !item.isEnabled() ? 1 : 0);
            } else {
                if (isDataValid(item)) {
                    phoneTask.switchPhoneItem(position, item.getId(), !item.isEnabled() ? 1 : 0);
                }
            }
        }
    };

    /**
     * The id is saved before the dialog opens because the confirm callback receives no id.
     */
    private void removePhone(String id) {
        this.removePhoneId = id;
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_remove_visit)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    /**
     * The first load adopts the event's list; later loads refill the same instance. Positions are
     * renumbered to match list indexes, which the switch listener and SwitchPhoneItemEvent use. An
     * empty list opens the add screen under 10040, and cancelling it closes this screen.
     */
    private void updateVisitView(ArrayList<PhoneDetail> phones) {
        if (phoneList == null) {
            phoneList = phones;
        } else {
            phoneList.clear();
            phoneList.addAll(phones);
        }
        for (int i = 0; i < phoneList.size(); i++) {
            phoneList.get(i).setPosition(i);
        }
        adapter.clear();
        adapter.addGroup("", phoneList);
        adapter.setLoadingMore(false);

        if (listView.getListView().getAdapter().getCount() == 0) {
            listView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            listView.setStatus(CommonListView.ListStatus.IDLE);
            setListViewHeight(listView.getListView());
        }
        scrollView.smoothScrollTo(0, 20);
        if (phoneList.size() == 0) {
            AddPhoneActivity_.intent(this).phoneList(phoneList).startForResult(10040);
        }
    }


    /**
     * The list sits inside a ScrollView, so its height is set to the sum of each row's measured
     * height plus dividers. Calling measure(0, 0) uses UNSPECIFIED for both sides. The divider
     * term is zero because init sets the divider height to 0.
     */
    private void setListViewHeight(ListView pull) {
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight
                + (pull.getDividerHeight() * (pull.getCount() - 1));
        pull.setLayoutParams(params);
    }

    /**
     * Applies a full reload. A price of zero or less shows the free text instead of a number.
     * validTimeDuration is rebuilt last, after the list has been replaced.
     */
    public void onEventMainThread(SwitchPhoneEvent event) {
        updateVisitView(event.getPhoneList());
        price = event.getPrice();
        if (price > 0) {
            tvPhonePrice.setText(String.valueOf(price) + getString(R.string.text_fee_unit));
        } else {
            tvPhonePrice.setText(getString(R.string.text_free));
        }
        timeLimit = event.getTimeLimit();
        tvPhoneTimeLimit.setText(String.valueOf(timeLimit) + getString(R.string.text_time_unit));

        updateValidTimeDuration();
    }

    /**
     * Drops entries whose id equals removePhoneId, then renumbers, redraws and rebuilds the
     * enabled intervals.
     */
    public void onEventMainThread(RemovePhoneEvent event) {
        for (int i = 0; i < phoneList.size(); i++) {
            if (phoneList.get(i).getId().equals(removePhoneId)) {
                phoneList.remove(i);
            }
        }
        for (int i = 0; i < phoneList.size(); i++) {
            phoneList.get(i).setPosition(i);
        }
        adapter.clear();
        adapter.addGroup("", phoneList);
        adapter.setLoadingMore(false);
        listView.setStatus(CommonListView.ListStatus.IDLE);
        setListViewHeight(listView.getListView());
        scrollView.smoothScrollTo(0, 20);
        updateValidTimeDuration();
    }

    /**
     * Flips the local enabled flag at the position the task reports, then rebuilds
     * validTimeDuration so the next overlap check sees the change.
     */
    public void onEventMainThread(SwitchPhoneItemEvent event) {
        int position = event.getPosition();
        phoneList.get(position).setEnabled(!phoneList.get(position).isEnabled());
        adapter.notifyDataSetChanged();
        updateValidTimeDuration();
    }

    @OnActivityResult(10037)
    protected void onEditPhone(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            phoneTask.getSwitchPhoneStatus();
        }
    }

    @OnActivityResult(10035)
    protected void onAddPhone(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            phoneTask.getSwitchPhoneStatus();
        }
    }

    @OnActivityResult(10040)
    protected void onAddPhoneAuto(int resultCode, Intent data) {
        // This screen was opened automatically because the list was empty. Anything but OK closes
        // the whole phone screen.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            phoneTask.getSwitchPhoneStatus();
        }
    }

    @OnActivityResult(10033)
    protected void updatePrice(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A price of 0 from this path is shown as "0" with the unit, unlike the free text that
            // a reload shows.
            price = data.getIntExtra("price", 0);
            tvPhonePrice.setText(String.valueOf(price) + getString(R.string.text_fee_unit));
        }
    }

    @OnActivityResult(10038)
    protected void updateTimeLimit(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // If the "timeLimit" extra is missing, 1 is used.
            timeLimit = data.getIntExtra("timeLimit", 1);
            tvPhoneTimeLimit.setText(String.valueOf(timeLimit) + getString(R.string.text_time_unit));
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Registered from onCreate to onDestroy, not onStart/onStop, so task results still arrive
        // while a child screen is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onPositiveButtonClicked(int i) {
        // The only dialog this screen shows is the removal confirmation, so the request code is
        // not checked.
        phoneTask.removePhone(removePhoneId);
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start of the screen's analytics session, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
