/*
 * Main screen for the visit entries: it loads them through visitTask.getSwitchVisitStatus, lists
 * them, and supports toggling, editing on tap, deleting on long press, adding, and opening the
 * price setting. Results arrive as EventBus events. SwitchVisitEvent refills visitList,
 * SwitchVisitItemEvent flips one entry's enabled flag, and RemoveVisitEvent drops the entry whose
 * id matches removeVisitId. visitList is state that the handlers change and the switch check
 * reads, and it is handed to the add and edit screens. A toggle request is sent only when the
 * entry's 21-slot time mask shares no bit with any other enabled entry. When a child screen
 * returns OK, the list is reloaded.
 */
package com.torlelio.doctormobile.activity.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.VisitListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.event.RemoveVisitEvent;
import com.torlelio.doctormobile.event.SwitchVisitEvent;
import com.torlelio.doctormobile.event.SwitchVisitItemEvent;
import com.torlelio.doctormobile.model.VisitDetail;
import com.torlelio.doctormobile.task.background.visit.VisitTask;
import com.torlelio.doctormobile.util.UIHelper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity(R.layout.activity_visit_main)
public class VisitMainActivity extends BaseListViewFragmentActivity
                               implements ISimpleDialogListener {

    @Bean
    VisitTask visitTask;

    /**
     * A time slot maps to a weekday through slot / 3, with the week starting on Sunday.
     */
    private static final int[] weekdayStringIds = new int[] {
            R.string.text_sunday,
            R.string.text_monday,
            R.string.text_tuesday,
            R.string.text_wednesday,
            R.string.text_thursday,
            R.string.text_friday,
            R.string.text_saturday
    };

    /**
     * A time slot maps to a period of the day through slot % 3.
     */
    private static final int[] noonStringIds = new int[] {
            R.string.text_morning,
            R.string.text_afternoon,
            R.string.text_night
    };

    private VisitListAdapter adapter;
    private int price;
    private String visitCondition;
    /**
     * The switch listener sets this right before isValidSwitchItem reads it.
     */
    private int switchPosition;
    /**
     * The id waiting to be deleted is kept here across the confirm dialog and the later
     * RemoveVisitEvent.
     */
    private String removeVisitId;
    private ArrayList<VisitDetail> visitList;

    @AfterViews
    @Override
    protected void init(){
        initTitle(R.string.title_visit);
        enableBackButton();

        super.init();

        listView.getListView().setLoadMoreEnabled(false);
        listView.getListView().setRefreshEnabled(false);

        adapter = new VisitListAdapter(this);

        listView.setStatus(CommonListView.ListStatus.IDLE);
        listView.getListView().setVerticalScrollBarEnabled(false);
        listView.getListView().setDividerHeight(0);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter item one position before the tapped row is used, the same offset as
                // the long-press handler.
                Object object= adapter.getItem(position - 1);
                if (object instanceof VisitDetail) {
                    VisitDetail visitDetail = (VisitDetail)object;

                    // Opening AddVisitActivity with a visitId edits that entry; an OK result under
                    // 10044 reloads the list.
                    AddVisitActivity_.intent(VisitMainActivity.this).
                            visitId(visitDetail.getId()).
                            visitList(visitList).
                            startForResult(10044);
                }
            }
        });

        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object object= adapter.getItem(position - 1);
                if (object instanceof VisitDetail) {
                    VisitDetail visitDetail = (VisitDetail)object;
                    // Returning true consumes the long press so that a normal click does not also
                    // fire.
                    removeVisit(visitDetail.getId());
                    return true;
                }
                return false;
            }
        });
        adapter.setOnSwitchClickListener(switchOnClickListener);
        visitTask.getSwitchVisitStatus();
    }

    private VisitListAdapter.OnSwitchClickListener switchOnClickListener
            = new VisitListAdapter.OnSwitchClickListener() {
        @Override
        public void onClick(int position) {
            switchPosition = position;

            if (isValidSwitchItem()){
                VisitDetail visitDetail = visitList.get(position);

                // Sends 0 for an entry that is enabled and 1 for one that is disabled; the local
                // flag changes only when SwitchVisitItemEvent arrives.
                visitTask.switchVisitItem(position, visitDetail.getId(),
                        visitDetail.isEnabled() ? 0 : 1);
            }
        }
    };

    private boolean isValidSwitchItem() {

        // The chosen entry's mask is compared with every other enabled entry; the entry itself is
        // skipped.
        final byte[] currentByteTime = visitList.get(switchPosition).getTimeEnableByte();
        int size = visitList.size();

        for (int i = 0; i < size; i++) {
            if (i == switchPosition) continue;
            VisitDetail userStrategy = visitList.get(i);
            if (userStrategy.isEnabled()) {

                final byte[] byteTime = userStrategy.getTimeEnableByte();
                // 判断比对时间是否冲突
                if (isTimeConflict(currentByteTime, byteTime))
                    return false;
            }
        }
        return true;
    }
    private boolean isTimeConflict(byte[] currentByteTime, byte[] byteTime) {
        // The 21 slots are 7 days times 3 periods; e.g. slot 10 gives 10 / 3 = 3 and 10 % 3 = 1,
        // so text_wednesday and text_afternoon. Both arrays must hold at least 21 bytes.
        for (int i = 0; i < 21; i++) {
            // Any bit the two bytes share in the same slot counts as a clash.
            if ((currentByteTime[i] & byteTime[i]) != 0) {

                // 提示时间冲突
                StringBuffer tipBuffer = new StringBuffer();
                tipBuffer.append(getString(R.string.tip_time_invalid_repeat) + ":\"");

                tipBuffer.append(getString(weekdayStringIds[i / 3]));
                tipBuffer.append(getString(noonStringIds[i % 3]) + "\"");
                // Only the first clashing slot is shown before the method returns.
                UIHelper.croutonAlert(this, tipBuffer.toString());

                return true;
            }
        }

        return false;
    }

    private void removeVisit(String visitId){
        removeVisitId = visitId;

        // The confirm button of this dialog calls onPositiveButtonClicked, which sends the delete
        // request for removeVisitId.
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.title_tip)
                .setMessage(R.string.tip_remove_visit)
                .setPositiveButtonText(R.string.text_confirm)
                .setNegativeButtonText(R.string.text_cancel)
                .show();
    }

    @Click(R.id.ibtnAddVisit)
    protected void openAddVisit(){
        SetVisitTypeActivity_.intent(this).
                visitList(visitList).
                startForResult(10032);
    }

    @Click(R.id.tvConditionPrice)
    protected void openVisitPrice(){
        SetVisitPriceActivity_.intent(this).
                price(price).
                startForResult(10033);
    }

    private void updateVisitView(ArrayList<VisitDetail> visits){

        // On the first load the event's list is adopted; later loads clear and refill the same
        // list object.
        if (visitList == null){
            visitList = visits;
        }else {
            visitList.clear();
            visitList.addAll(visits);
        }

        // Each entry's position is set to its index, e.g. 0, 1, 2 for three entries.
        for (int i = 0; i < visitList.size(); i++){
            visitList.get(i).setPosition(i);
        }

        adapter.clear();
        adapter.addGroup("", visitList);
        adapter.setLoadingMore(false);

        if (listView.getListView().getAdapter().getCount() == 0) {
            listView.setStatus(CommonListView.ListStatus.IDLE);
        } else {
            listView.setStatus(CommonListView.ListStatus.IDLE);
        }

        // An empty list opens the add-visit flow straight away.
        if (visitList.size() == 0){
            SetVisitTypeActivity_.intent(this).
                    visitList(visitList).
                    startForResult(10032);
        }
    }

    @OnActivityResult(10032)
    protected void addVisit(int resultCode, Intent data){
        if (resultCode == RESULT_OK){
            // After adding, the whole list is fetched again, not patched locally.
            visitTask.getSwitchVisitStatus();
        }
    }

    @OnActivityResult(10044)
    protected void editVisit(int resultCode, Intent data){
        if (resultCode == RESULT_OK){
            visitTask.getSwitchVisitStatus();
        }
    }

    public void onEventMainThread(SwitchVisitEvent event){

        // When the status is false, only visitList is cleared; the adapter is not touched here.
        if (event.getCurrentStatus()){
            updateVisitView(event.getVisitList());
        }else {
            if (visitList!= null){visitList.clear();}
        }
    }

    public void onEventMainThread(RemoveVisitEvent event){

        // The event carries no id, so the id stored by removeVisit decides which entry is removed.
        for (int i = 0; i < visitList.size(); i++){
            if (visitList.get(i).getId().equals(removeVisitId)){
                visitList.remove(i);
            }
        }

        // Positions are renumbered after removal; e.g. removing index 1 of three entries moves the
        // old index 2 to position 1.
        for (int i = 0; i < visitList.size(); i++){
            visitList.get(i).setPosition(i);
        }

        adapter.clear();
        adapter.addGroup("", visitList);
        adapter.setLoadingMore(false);

        listView.setStatus(CommonListView.ListStatus.IDLE);
    }

    public void onEventMainThread(SwitchVisitItemEvent event){

        int position = event.getPosition();
        // The event's position indexes visitList, so the list must not change between the request
        // and this response.
        visitList.get(position).setEnabled(!visitList.get(position).isEnabled());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any alert still on screen is cleared before the activity leaves the bus.
        UIHelper.clearCrouton();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        // Deletion runs in the background; the list updates only when RemoveVisitEvent arrives.
        visitTask.removeVisit(removeVisitId);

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
