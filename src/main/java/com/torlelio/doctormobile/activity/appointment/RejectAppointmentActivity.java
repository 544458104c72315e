/*
 * Lets the doctor pick one of two preset rejection reasons and submit the rejection. Tapping a row
 * toggles a single selection held in selectedPosition. Confirm sends the chosen row's visible
 * reason text with orderId and price, and the RejectAppointmentEvent reply returns RESULT_OK to
 * OrderNoticeDetailActivity under code 10039.
 */
package com.torlelio.doctormobile.activity.appointment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.event.RejectAppointmentEvent;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_reject_appointment)
public class RejectAppointmentActivity extends BaseActivity {

    /**
     * Three parallel arrays indexed by row position. They must keep the same length and order,
     * because one index picks the row, its checkbox and its reason text.
     */
    private static final int[] layoutTimeIds = new int[] {R.id.layoutFirst, R.id.layoutSecond};
    private static final int[] imgCheckTimeIds = new int[] {R.id.imgCheckFirst, R.id.imgCheckSecond};
    private static final int[] tvReasonIds = new int[] {R.id.tvReasonFirst, R.id.tvReasonSecond};

    @Bean
    AppointmentTask appointmentTask;

    @Extra
    String orderId;
    @Extra
    int price;

    /**
     * -1 means no reason is selected; otherwise it holds an index into the arrays above.
     */
    private int selectedPosition = -1;
    private String reason;

    @AfterViews
    protected void init() {
        enableBackButton();
        getRightButton().setText(R.string.text_confirm);
        initTitle(R.string.title_reject_appointment);

        for (int i = 0; i < layoutTimeIds.length; i++) {
            final int position = i;
            findViewById(layoutTimeIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears the selection. Tapping another row unchecks
                    // every box and checks only that row. For example, with row 0 selected,
                    // tapping row 1 sets selectedPosition to 1 and turns box 0 off.
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                        ((ImageView)findViewById(imgCheckTimeIds[position])).setImageResource(R.drawable.icon_checkbox_off);
                    } else {
                        selectedPosition = position;
                        for (int j = 0; j < imgCheckTimeIds.length; j++) {
                            ((ImageView)findViewById(imgCheckTimeIds[j])).setImageResource(R.drawable.icon_checkbox_off);
                        }
                        ((ImageView)findViewById(imgCheckTimeIds[position])).setImageResource(R.drawable.icon_checkbox_on);
                    }
                }
            });

        }
    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        // Confirming with no selection only shows a toast and sends nothing.
        if (selectedPosition == -1) {
            Toast.makeText(this, R.string.tip_reject_reason_empty, Toast.LENGTH_SHORT).show();
        } else {
            // The reason sent is the label text as displayed on screen.
            reason = ((TextView)findViewById(tvReasonIds[selectedPosition])).getText().toString();
            appointmentTask.requestRejectAppointment(orderId, reason, price);
        }
    }

    /**
     * Any RejectAppointmentEvent closes this screen with RESULT_OK; the event's contents are not
     * checked.
     */
    public void onEventMainThread(RejectAppointmentEvent event) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Registered for the rejection reply while the activity exists, from onCreate until onDestroy.
     */
    @Override
    public void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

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
