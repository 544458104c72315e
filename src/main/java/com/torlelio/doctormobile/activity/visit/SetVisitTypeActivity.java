/*
 * Lists the visit types loaded in the background by VisitTask and lets the user choose one. init
 * sets up the list and then calls loadData to start the request. The GetVisitTypeListEvent handler
 * fills the adapter and clears its loading flag. When visitTypeId keeps its default of -1, a new
 * visit is being created: choosing a type opens SetVisitAddressActivity under 10032, and an OK
 * result there closes this screen. Otherwise the chosen id and name are returned under "type" and
 * "typeName".
 */
package com.torlelio.doctormobile.activity.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.VisitTypeListAdapter;
import com.torlelio.doctormobile.event.GetVisitTypeListEvent;
import com.torlelio.doctormobile.model.VisitDetail;
import com.torlelio.doctormobile.model.VisitType;
import com.torlelio.doctormobile.task.background.visit.VisitTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;

@EActivity(R.layout.activity_set_visit_type)
public class SetVisitTypeActivity extends BaseListViewFragmentActivity {

    @Bean
    VisitTask visitTask;

    @Extra
    String visitId;
    /**
     * -1 means that no type has been set; the value is also given to the adapter as the
     * highlighted id.
     */
    @Extra
    int visitTypeId = -1;
    @Extra
    ArrayList<VisitDetail> visitList;

    private VisitTypeListAdapter adapter;
    private ArrayList<VisitType> visitTypeList;

    @AfterViews
    @Override
    protected void init(){
        super.init();
        initTitle(R.string.title_visit_type);
        enableBackButton();

        // All types arrive in one response, so load-more and pull-to-refresh are turned off.
        listView.getListView().setLoadMoreEnabled(false);
        listView.getListView().setRefreshEnabled(false);
        listView.getListView().setDividerHeight(0);

        adapter = new VisitTypeListAdapter(this);
        adapter.setSelectTypeId(visitTypeId);

        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read one position before the tapped row; e.g. a tap at position 1
                // reads item 0.
                Object object= adapterView.getItemAtPosition(position - 1);
                // Rows that are not VisitType objects ignore the tap.
                if (object instanceof VisitType) {
                    VisitType visitType = (VisitType)object;
                    adapter.setSelectTypeId(visitType.getId());
                    adapter.notifyDataSetChanged();

                    // The -1 default chooses the creation flow; any other id means an existing
                    // visit's type is being changed.
                    if (visitTypeId == -1){
                        SetVisitAddressActivity_.intent(SetVisitTypeActivity.this).
                                visitTypeId(visitType.getId()).
                                visitTypeName(visitType.getName()).
                                visitList(visitList).
                                startForResult(10032);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("type", visitType.getId());
                        intent.putExtra("typeName", visitType.getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        loadData(false, false);
    }

    @Override
    protected void loadData(boolean rebound, boolean isLoadMore){
        super.loadData(rebound, isLoadMore);

        // The loading flag stops a second request from starting while one is running; the event
        // handler resets it.
        if (!adapter.isLoadingMore()){
            adapter.setLoadingMore(true);

            visitTask.getVisitTypeList();
        }
    }

    @OnActivityResult(10032)
    protected void addVisit(int resultCode, Intent data){
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();

        }
    }

    public void onEventMainThread(GetVisitTypeListEvent event){
        // Each event replaces the whole list, under a single group with an empty title.
        visitTypeList = event.getVisitTypeArrayList();
        adapter.clear();
        adapter.addGroup("", visitTypeList);
        adapter.setLoadingMore(false);

        updateListView(false);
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

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The activity is registered with the bus for its whole lifetime so that it receives the
        // type list event.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
