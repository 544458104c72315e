/*
 * Builds or edits a visit schedule: a 7-by-3 grid of day and time-of-day cells, each holding a
 * limit from 0 to 10 chosen in a number-picker dialog, plus type, address and price set through
 * child screens. With a visitId the visit is fetched by VisitTask and filled in from
 * VisitDetailEvent; otherwise the extras seed the fields. Save requires a price, an address and at
 * least one non-zero cell, and the chosen cells must not overlap any other enabled visit in
 * visitList before saveVisit or editVisit runs. SaveVisitEvent then returns RESULT_OK.
 */
package com.torlelio.doctormobile.activity.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.SaveVisitEvent;
import com.torlelio.doctormobile.event.VisitDetailEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.model.VisitDetail;
import com.torlelio.doctormobile.task.background.visit.VisitTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_visit)
public class AddVisitActivity extends BaseActivity {
    @Extra
    int visitTypeId;
    @Extra
    String visitTypeName;
    @Extra
    String visitId;
    @Extra
    String visitAddress;
    /**
     * -1 marks that no price has been chosen; onNaviRightClick refuses to save while it holds. A
     * price of 0 is allowed and is shown as free.
     */
    @Extra
    int price = -1;
    /**
     * Other visits to check for slot overlap; isTimeValid removes the one being edited from this
     * same list.
     */
    @Extra
    ArrayList<VisitDetail> visitList;

    @ViewById
    LinearLayout layoutContainer;
    @ViewById
    TextView tvVisitType;
    @ViewById
    TextView tvVisitAddress;
    @ViewById
    TextView tvVisitPrice;


    /**
     * Flattened 0/1 copy of times built in isTimeValid, at index row*3 + column using zero-based
     * indexes.
     */
    byte timeBytes[];
    /**
     * Enabled flag of the visit being edited, taken from VisitDetailEvent and passed back
     * unchanged to editVisit.
     */
    boolean enabled;
    User user;

    @Bean
    VisitTask visitTask;

    @Bean
    protected LoginUserManager userManager;


    /**
     * Limit labels in the same order as tags, so the label for tag "rc" is tvLimitIds[(r-1)*3 +
     * c-1].
     */
    final int tvLimitIds[] = {R.id.tvVisitLimit_11, R.id.tvVisitLimit_12, R.id.tvVisitLimit_13,
            R.id.tvVisitLimit_21, R.id.tvVisitLimit_22, R.id.tvVisitLimit_23,
            R.id.tvVisitLimit_31, R.id.tvVisitLimit_32, R.id.tvVisitLimit_33,
            R.id.tvVisitLimit_41, R.id.tvVisitLimit_42, R.id.tvVisitLimit_43,
            R.id.tvVisitLimit_51, R.id.tvVisitLimit_52, R.id.tvVisitLimit_53,
            R.id.tvVisitLimit_61, R.id.tvVisitLimit_62, R.id.tvVisitLimit_63,
            R.id.tvVisitLimit_71, R.id.tvVisitLimit_72, R.id.tvVisitLimit_73};
    String tags[] = {"11", "12", "13",
            "21", "22", "23",
            "31", "32", "33",
            "41", "42", "43",
            "51", "52", "53",
            "61", "62", "63",
            "71", "72", "73"};
    /**
     * Limit per cell at [row-1][column-1]; 0 means the cell is off. VisitDetailEvent replaces the
     * whole array with the loaded visit's.
     */
    int times[][] = new int[7][3];

    /**
     * Indexed by row-1 in conflict messages, so row 1 is named as Sunday.
     */
    private static final int weekdayStringIds[] = {R.string.text_sunday, R.string.text_monday,
            R.string.text_tuesday, R.string.text_wednesday,
            R.string.text_thursday, R.string.text_friday, R.string.text_saturday};
    private static final int noonStringIds[] = {R.string.text_morning,
            R.string.text_afternoon, R.string.text_night};

    @AfterViews
    protected void init() {
        enableBackButton();
        getRightButton().setText(R.string.text_save);
        initButtonClickEvent();

        // When editing, only the title is set now and the fields fill later from VisitDetailEvent;
        // when adding, type, address and price come from the extras.
        if (!TextUtils.isEmpty(visitId)) {
            visitTask.getVisitDetail(visitId);
            initTitle(R.string.text_edit_visit_eidt);
        } else {
            initTitle(R.string.text_add_visit_edit);
            tvVisitType.setText(visitTypeName);
            tvVisitAddress.setText(visitAddress);
            tvVisitPrice.setText(String.valueOf(price) + getString(R.string.text_fee_unit));
        }
    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        // Checks run in order: price set, address non-empty, at least one cell non-zero
        // (isLimitEmpty returns true when some cell is set), then no overlap. Each failure shows a
        // Crouton and stops the save.
        if (price == -1) {
            UIHelper.croutonAlert(this, getString(R.string.tip_add_visit_no_price));
        } else {
            String address = tvVisitAddress.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                UIHelper.croutonAlert(this, getString(R.string.tip_add_visit_no_address));
            } else if (!isLimitEmpty()) {
                UIHelper.croutonAlert(this, getString(R.string.tip_add_visit_no_limit));
            } else if (isTimeValid()) {
                if (TextUtils.isEmpty(visitId)) {
                    visitTask.saveVisit(price, address, times, visitTypeId);
                } else {
                    visitTask.editVisit(visitId, enabled, price, address, times, visitTypeId);
                }
            }
        }
    }

    @Click(R.id.rlVisitType)
    protected void editVisitType() {
        // Each request code pairs a child screen with the @OnActivityResult method that uses the
        // same code.
        SetVisitTypeActivity_
                .intent(this)
                .visitId(visitId)
                .visitTypeId(visitTypeId)
                .startForResult(10041);
    }

    @Click(R.id.rlVisitPrice)
    protected void openVisitPrice() {
        SetVisitPriceActivity_
                .intent(this)
                .price(price)
                .startForResult(10033);
    }

    @Click(R.id.rlVisitAddress)
    protected void editVisitAddress() {
        SetVisitAddressActivity_
                .intent(this)
                .address(tvVisitAddress.getText().toString().trim())
                .startForResult(10042);
    }


    @OnActivityResult(10033)
    protected void updatePrice(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A missing extra reads as 0, which is then shown as free.
            price = data.getIntExtra("price", 0);
            if (price > 0) {
                tvVisitPrice.setText(String.valueOf(price) + getString(R.string.text_fee_unit));
            } else {
                tvVisitPrice.setText(getString(R.string.text_free));
            }
        }
    }

    @OnActivityResult(10041)
    protected void editVisitType(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            visitTypeId = data.getIntExtra("type", 0);
            visitTypeName = data.getStringExtra("typeName");
            tvVisitType.setText(visitTypeName);
        }
    }

    @OnActivityResult(10042)
    protected void editVisitAddress(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            visitAddress = data.getStringExtra("address");
            tvVisitAddress.setText(visitAddress);
        }
    }

    /**
     * Returns true when there are no other visits, or when the visit being edited is disabled.
     * Otherwise it flattens times to 0/1 bytes and compares them cell by cell with every enabled
     * visit left after dropping this one.
     */
    private boolean isTimeValid() {
        if (visitList == null || visitList.size() == 0) {
            return true;
        }

        if (!TextUtils.isEmpty(visitId) && !enabled) {
            return true;
        }
        timeBytes = new byte[7 * 3];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                if (times[i][j] == 0) {
                    timeBytes[index] = 0;
                } else {
                    timeBytes[index] = 1;
                }
            }
        }

        //移除需要编辑的visit
        for (int i = 0; !TextUtils.isEmpty(visitId) && i < visitList.size(); i++) {
            // Removes the edited visit from visitList itself, so it is not compared with its own
            // old slots; the list stays shortened for any later save.
            if (visitId.equals(visitList.get(i).getId())) {
                visitList.remove(i);
                break;
            }
        }

        //比较时间有效性
        for (int i = 0; i < visitList.size(); i++) {
            if (visitList.get(i).isEnabled()) {
                byte byteTime[] = visitList.get(i).getTimeEnableByte();
                if (isTimeConflict(byteTime, timeBytes)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true at the first cell set in both arrays and names the clashing day and period. For
     * example, index 14 gives weekday 14/3 = 4 and period 14%3 = 2, which is Thursday night. Both
     * arrays need at least 21 entries.
     */
    private boolean isTimeConflict(byte byteTime1[], byte byteTime2[]) {
        for (int i = 0; i < 7 * 3; i++) {
            if ((byteTime1[i] & byteTime2[i]) != 0) {
                StringBuffer tipBuffer = new StringBuffer();
                tipBuffer.append(getString(R.string.tip_time_invalid_repeat) + ":\"");
                tipBuffer.append(getString(weekdayStringIds[i / 3]));
                tipBuffer.append(getString(noonStringIds[i % 3]) + "\"");

                UIHelper.croutonAlert(this, tipBuffer.toString());
                return true;
            }
        }
        return false;
    }

    private boolean isLimitEmpty() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 3; j++) {
                if (times[i][j] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each tag must match a view in layoutContainer; its listener opens the limit dialog for that
     * cell.
     */
    private void initButtonClickEvent() {
        for (int i = 0; i < tags.length; i++) {
            View clickView = layoutContainer.findViewWithTag(tags[i]);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckboxClick(v);
                }
            });
        }
    }

    protected void onCheckboxClick(final View v) {
        // Picker values 0 to 10 map to these labels by position; the first label is shown for 0,
        // which turns the cell off.
        final String[] distanceTime = {"不开通", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.title_add_visit_limit));

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_visit_limit, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.npinterval);
        numberPicker.setDisplayedValues(distanceTime);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(10);

        String tag = (String) v.getTag();
        // Tag "53" gives row 5 and column 3, so the picker starts from times[4][2].
        int row = Integer.parseInt(tag.substring(0, 1));
        int column = Integer.parseInt(tag.substring(1, 2));

        numberPicker.setValue(times[row - 1][column - 1]);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.text_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String tag = (String) v.getTag();
                int row = Integer.parseInt(tag.substring(0, 1));
                int column = Integer.parseInt(tag.substring(1, 2));
                // The choice is stored only on confirm; cancel leaves times unchanged. For "53"
                // the label index is 4*3 + 2 = 14.
                times[row - 1][column - 1] = numberPicker.getValue();
                int index = (row - 1) * 3 + column - 1;
                // Finds the label inside the clicked cell view, so the label must be a child of
                // that view.
                TextView tvVisitLimit = (TextView) v.findViewById(tvLimitIds[index]);

                if (numberPicker.getValue() == 0) {
                    tvVisitLimit.setText("");
                    tvVisitLimit.setBackgroundResource(R.drawable.bg_visit_info_circle_gray);
                } else {
                    tvVisitLimit.setText(String.valueOf(numberPicker.getValue()));
                    tvVisitLimit.setBackgroundResource(R.drawable.bg_visit_info_circle_blue);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.text_cancel), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills the form from the fetched visit. Only cells with a non-zero limit are painted; the
     * others keep their layout default.
     */
    public void onEventMainThread(VisitDetailEvent event) {
        VisitDetail visitDetail = event.getVisitDetail();
        visitTypeId = visitDetail.getType();
        tvVisitType.setText(visitDetail.getTypeName());
        tvVisitAddress.setText(visitDetail.getAddress());
        enabled = visitDetail.isEnabled();
        times = visitDetail.getTimes();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 3; j++) {
                if (times[i][j] != 0) {
                    int index = i * 3 + j;
                    TextView tvVisitLimit = (TextView) findViewById(tvLimitIds[index]);
                    tvVisitLimit.setText(String.valueOf(times[i][j]));
                    tvVisitLimit.setBackgroundResource(R.drawable.bg_visit_info_circle_blue);
                }
            }
        }

        price = visitDetail.getPrice();
        if (price > 0) {
            tvVisitPrice.setText(String.valueOf(price) + getString(R.string.text_fee_unit));
        } else {
            tvVisitPrice.setText(getString(R.string.text_free));
        }
    }

    public void onEventMainThread(SaveVisitEvent event) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Registered from creation to destruction, so VisitDetailEvent and SaveVisitEvent are received
     * even while a child editor screen is on top.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports screen sessions to Umeng analytics; each onResume call is paired with onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
