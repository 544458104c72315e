/*
 * Shows a searchable department list and returns the department the user taps to the activity that
 * opened this screen. Text typed into the search box goes straight to ListDeptTask.search. A row
 * tap packs the item's id and name into a RESULT_OK intent and finishes. Analytics session calls
 * follow onResume and onPause.
 */
package com.torlelio.doctormobile.activity.basedata;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.BaseActivity;
import com.torlelio.doctormobile.model.BaseData;
import com.torlelio.doctormobile.task.background.ListDeptTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_list_dept)
public class DeptListActivity extends BaseActivity {
    @ViewById
    protected EditText etSearch;
    @ViewById
    protected ListView listView;

    @Bean
    protected ListDeptTask task;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.text_title_dept_list);

        etSearch.setHint(R.string.hint_search_dept);
    }


    @TextChange(R.id.etSearch)
    protected void search(TextView tv,CharSequence text){
        // Called on every text change with the entire box contents, so clearing the box sends an
        // empty query.
        task.search(text.toString());
    }

    @ItemClick
    void listViewItemClicked(BaseData baseData){
        // The id and name of the tapped BaseData become the result extras "id" and "name".
        Intent intent = new Intent();

        intent.putExtra("id",baseData.getId());
        intent.putExtra("name",baseData.getName());

        setResult(RESULT_OK,intent);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call below; the two together bound the time counted
        // for this screen.
        MobclickAgent.onResume(this);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
