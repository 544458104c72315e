/*
 * Keeps a screen open during a call to a customer, identified by the orderId and callSid extras.
 * Hang-up and back both open a confirmation dialog, and its positive button asks AppointmentTask
 * to cancel the call. Cancel and call-status results arrive as EventBus events on the main thread,
 * and each handled result sets RESULT_OK for the caller. After the screen has been stopped once,
 * every resume queries the call status again.
 */
package com.torlelio.doctormobile.activity.appointment;

import android.os.Bundle;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseFragmentActivity;
import com.torlelio.doctormobile.event.CallStatusEvent;
import com.torlelio.doctormobile.event.CancelCallEvent;
import com.torlelio.doctormobile.task.background.appointment.AppointmentTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_call_customer)
public class CallCustomerActivity extends BaseFragmentActivity implements ISimpleDialogListener {
    @Bean
    AppointmentTask appointmentTask;

    @Extra
    String orderId;
    @Extra
    String callSid;

    /**
     * Set in onStop and never cleared, so the first resume skips the status query and every resume
     * after a stop performs it.
     */
    private boolean isBackground = false;

    @AfterViews
    protected void init() {

    }

    @Click(R.id.btnHangUp)
    public void onHangUpClick(){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; leaving the screen goes through this dialog, and its
        // negative and neutral buttons do nothing.
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_cancel_call_customer_check)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    /**
     * Called when the cancel request completes; RESULT_OK tells the caller the order may have
     * changed.
     */
    public void onEventMainThread(CancelCallEvent event) {
        UIHelper.croutonInfoDelayFinish(CallCustomerActivity.this, getString(R.string.tip_cancel_call_customer_success));
        setResult(RESULT_OK);
    }

    /**
     * Any status other than 2 is ignored and the screen stays open.
     */
    public void onEventMainThread(CallStatusEvent event) {
        // status 2: the call has ended
        if (event.getStatus() == 2){
            Toast.makeText(this, R.string.tip_call_hang_up, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The screen stays until the cancel result arrives; CancelCallEvent then closes it.
        appointmentTask.requestCancelCallCustomer(callSid);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any crouton still queued for this activity before it goes away.
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Gives a call that ended while the screen was hidden a chance to be noticed when the user
        // returns.
        if (isBackground)
            appointmentTask.getCallStatus(orderId, callSid);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
