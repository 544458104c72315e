/*
 * Shows a paged list of follow-up templates and returns the tapped one to the calling screen.
 * Paging sends a createTime cursor and PAGE_SIZE to the load task. Each page delivered to
 * updateTemplateList is appended to moduleList, and the adapter is rebuilt from the whole list.
 * The adapter's loading flag blocks overlapping requests.
 */
package com.torlelio.doctormobile.activity.followup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.FollowUpTemplateListAdapter;
import com.torlelio.doctormobile.model.FollowUpTemplate;
import com.torlelio.doctormobile.task.background.followup.LoadFollowUpListTask;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_follow_up_module_list)
public class FollowUpTemplateListActivity extends BaseListViewFragmentActivity {
    private static final int PAGE_SIZE=20;
    @Bean
    LoadFollowUpListTask loadTask;
    private FollowUpTemplateListAdapter adapter;
    /**
     * 0 requests the first page. Afterwards it holds the create time of the last template
     * received.
     */
    private long createTime;
    private List<FollowUpTemplate> moduleList;

    @AfterViews
    protected void init(){
        super.init();
        initTitle(R.string.title_follow_up_module_history);
        enableBackButton();
        adapter=new FollowUpTemplateListAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setDividerHeight(1);
        // Runs after the adapter is created, because loadData checks the adapter's loading flag.
        loadData(false,false);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Object obj = adapter.getItem(position - 1);//去除头部的位置
                if (obj instanceof FollowUpTemplate) {
                    FollowUpTemplate followUpTemplate = (FollowUpTemplate) obj;
                    Intent intent = new Intent();
                    // The template goes back under the key "template" with RESULT_OK, and the
                    // screen closes at once.
                    intent.putExtra("template", followUpTemplate);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore) {
        super.loadData(isRefresh, isLoadMore);
        if (!adapter.isLoadingMore()){
            adapter.setLoadingMore(true);
            // A full reload restarts the cursor and empties the accumulated list, so the first
            // page replaces the old items.
            if(!isLoadMore) {
                createTime=0;
                if(moduleList!=null){
                    moduleList.clear();
                }
            }
            loadTask.loadTemplateList(createTime, PAGE_SIZE);
        }
    }
    public void updateTemplateList(List<FollowUpTemplate> list){
        if(moduleList==null){
            moduleList=list;
        }else{
            moduleList.addAll(list);
        }
        // An empty page keeps the previous cursor. A page shorter than PAGE_SIZE tells the list
        // view there is nothing more to load.
        if(list.size()>0){
            createTime = list.get(list.size() -1).getCreateTime();
        }
        adapter.clear();
        adapter.addGroup("",moduleList);
        adapter.setLoadingMore(false);
        updateListView(list.size()>=PAGE_SIZE);
    }
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
