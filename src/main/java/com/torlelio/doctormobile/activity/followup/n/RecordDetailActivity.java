/*
 * Shows the entries of one follow-up record, chosen by the recordId extra, as one list, and lets
 * the user cancel that record after a confirmation dialog. Requests go through followUpTask. Their
 * results come back as EventBus events handled on the main thread, so the activity registers in
 * onCreate and unregisters in onDestroy. The adapter's loading-more flag guards the detail
 * request: it is set before the request is sent and cleared when RecordDetailEvent arrives.
 */
package com.torlelio.doctormobile.activity.followup.n;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.RecordListAdapter;
import com.torlelio.doctormobile.event.RecordDetailEvent;
import com.torlelio.doctormobile.event.RemoveRecordSuccessEvent;
import com.torlelio.doctormobile.model.FollowUpRecord;
import com.torlelio.doctormobile.task.background.followup.FollowUpTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_record_detail)
public class RecordDetailActivity extends BaseListViewFragmentActivity implements ISimpleDialogListener {

    @Extra
    String recordId;
    @Bean
    FollowUpTask followUpTask;
    private RecordListAdapter adapter;
    private ArrayList<FollowUpRecord> recordList;

    @Override
    @AfterViews
    protected void init() {
        super.init();
        enableBackButton();
        initTitle(R.string.title_record_detail);
        // The right navigation button becomes the cancel-record button; its click is handled by
        // onNaviRightClick.
        getRightButton().setText(R.string.text_cancel_record);

        adapter = new RecordListAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setDividerHeight(0);


        // loadData reads the adapter's flag, so this call has to come after the adapter is created
        // above.
        loadData(false, false);

    }

    @Click(R.id.btnNavRight)
    protected void onNaviRightClick() {
        // Confirming reaches onPositiveButtonClicked through this activity's ISimpleDialogListener
        // methods; cancelling does nothing.
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip).setMessage(R.string.tip_check_cancel_record)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel).show();
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);
        // While a request is pending the flag is true and further calls are skipped, so repeated
        // loads do not stack requests.
        if (!adapter.isLoadingMore()) {
            adapter.setLoadingMore(true);
            followUpTask.getRecordDetail(recordId);
        }
    }

    public void onEventMainThread(RemoveRecordSuccessEvent event) {
        UIHelper.croutonInfoDelayFinish(this, getString(R.string.tip_cancel_record_success));
        // Reports RESULT_OK to the activity that started this one.
        setResult(RESULT_OK);
    }

    public void onEventMainThread(RecordDetailEvent event) {
        recordList = event.getRecords();
        // Marks the ends of the list for the adapter; with a single entry, that one item gets both
        // flags. An empty list sets neither.
        if (recordList.size() > 0) {
            recordList.get(0).setIsFirst(true);
            recordList.get(recordList.size() - 1).setIsLast(true);
        }
        // Clearing first makes each reply replace the list instead of appending. Everything goes
        // into one group with an empty name.
        adapter.clear();
        adapter.addGroup("", recordList);
        // Releases the guard set in loadData so the next load can run.
        adapter.setLoadingMore(false);
        updateListView(false);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The outcome arrives as RemoveRecordSuccessEvent.
        followUpTask.removeRecord(recordId);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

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
