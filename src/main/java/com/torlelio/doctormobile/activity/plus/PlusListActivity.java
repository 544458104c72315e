/*
 * Shows a paged list of Plus records, 20 per request. The scheduleTime of the last item loaded
 * serves as the cursor for the next request. loadData sends a LoadPlusTask request and sets the
 * adapter's loading flag, and does nothing while that flag is set. updatePlusList takes a page and
 * fills avatars from local customer contacts. It then appends the page to the running list and
 * rebuilds the adapter from it. Finally it clears the flag, advances the cursor and switches to an
 * empty-state tip when nothing is left to show.
 */
package com.torlelio.doctormobile.activity.plus;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.base.BaseListViewFragmentActivity;
import com.torlelio.doctormobile.adapter.PlusListAdapter;
import com.torlelio.doctormobile.custom.view.CommonListView;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.model.Plus;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.task.background.plus.LoadPlusTask;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 加号列表
 **/
@EActivity(R.layout.activity_plus_list)
public class PlusListActivity extends BaseListViewFragmentActivity{

    /**
     * Page size sent with each request; a page this full is taken as a sign that more may follow.
     */
    private static final int PAGE_SIZE = 20;

    private PlusListAdapter adapter;
    /**
     * Paging cursor: 0 means start from the beginning; otherwise it holds the scheduleTime of the
     * last item received.
     */
    private long createTime;
    /**
     * Every record loaded since the last reset, in arrival order.
     */
    private List<Plus> plusList;

    @ViewById
    LinearLayout layoutHeaderInfo;
    @ViewById
    LinearLayout noContentTipView;
    @ViewById
    TextView tvNoContentTip;

    @Bean
    LoadPlusTask loadPlusTask;
    @Bean
    CustomerService customerService;

    @Override
    @AfterViews
    protected void init() {
        super.init();
        initTitle(R.string.title_plus_list);
        enableBackButton();

        adapter = new PlusListAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setDividerHeight(0);
        // First load, with neither flag set, so the cursor and list are reset before the request.
        loadData(false,false);
    }

    @Override
    protected void loadData(boolean isRefresh, boolean isLoadMore){
        super.loadData(isRefresh,isLoadMore);
        // Guards against overlapping requests; the flag is cleared only in updatePlusList.
        if (!adapter.isLoadingMore()) {
            adapter.setLoadingMore(true);
            // Any load that isn't "load more" starts over: the header is hidden, the cursor goes
            // back to 0 and the list is emptied, so the next page becomes the whole list.
            if (!isLoadMore) {
                layoutHeaderInfo.setVisibility(View.GONE);
                createTime = 0;
                if (plusList != null) {
                    plusList.clear();
                }
            }
            loadPlusTask.getPlusList(createTime, PAGE_SIZE);
        }
    }

    public void updatePlusList(List<Plus> list){
        //填充头像信息
        try {
            // Avatars come from locally stored contacts matched by customer id. An exception stops
            // the filling for the remaining items, but the page is still shown.
            for (int i = 0; i < list.size(); i++) {
                Plus plus = list.get(i);
                CustomerContact customerContact = customerService.findCustomerContact(plus.getCustomerId());
                if (customerContact != null) {
                    plus.setAvatar(customerContact.getAvatar());
                }
            }
        }catch (Exception e){}

        // The first page's own list object becomes the running list, and later pages are appended
        // to it.
        if (plusList == null) {
            plusList = list;
        }
        else {
            plusList.addAll(list);
        }

        layoutHeaderInfo.setVisibility(View.VISIBLE);
        // The adapter is rebuilt from the full running list each time, as one group with an empty
        // title.
        adapter.clear();
        adapter.addGroup("",plusList);
        adapter.setLoadingMore(false);
        // An empty page leaves the cursor where it was. With 20 items, the 20th item's
        // scheduleTime becomes the next starting point.
        if (list.size() > 0) {
            createTime = list.get(list.size() -1).getScheduleTime();
        }

        if (plusList.size() == 0) {
            layoutHeaderInfo.setVisibility(View.GONE);
        }
        // Passes true only when this page came back full: 20 items gives true, 7 gives false.
        updateListView(list.size() >= PAGE_SIZE);

        // The empty check uses the adapter's item count after the rebuild, not the page size.
        if (listView.getListView().getAdapter().getCount() == 0){
            listView.setStatus(CommonListView.ListStatus.EMPTY, "");
            noContentTipView.setVisibility(View.VISIBLE);
            initNoContentTip();
        }else {
            noContentTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the empty-state text so that each literal ",加号," in it is drawn as the add icon
     * instead of the characters.
     */
    private void initNoContentTip(){
        String tip = getString(R.string.tip_no_plus_content);
        SpannableString spanableInfo = new SpannableString(tip);
        String rexgString = "\\,加号\\,";
        Pattern p = Pattern.compile(rexgString);
        Matcher m = p.matcher(tip);
        int start;
        int end;
        while(m.find()) {
            try{
                start = m.start();
                end = m.end();
                // Spans are exclusive at both ends, so text typed next to the icon does not pick
                // up the image. A failed setSpan skips only that match.
                spanableInfo.setSpan(new ImageSpan(this,R.drawable.icon_no_plus_add_tip), start,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){
                continue;
            }
        }
        tvNoContentTip.setText(spanableInfo);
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
