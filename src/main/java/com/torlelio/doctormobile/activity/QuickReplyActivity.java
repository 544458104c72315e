/*
 * Reads the saved replies through SessionService and shows them in a drag-sortable list through
 * QuickReplyAdapter. If the table is empty, it is first seeded from the default_quick_replies
 * array. The nav button toggles edit mode, and leaving edit mode writes the adapter's current row
 * order back as sort numbers. Add (10007), edit (10008) and delete each update the database and
 * the adapter together, so the two stay in step.
 */
package com.torlelio.doctormobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.chat.CustomQuickReplyActivity_;
import com.torlelio.doctormobile.adapter.QuickReplyAdapter;
import com.torlelio.doctormobile.component.draglistview.DragSortListView;
import com.torlelio.doctormobile.dao.QuickReply;
import com.torlelio.doctormobile.service.logic.SessionService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 快捷回复列表。点一条回复把 "content" 返回给聊天界面（10006）；编辑模式下可拖动排序、删除、点开修改，
 * 底部按钮添加新回复。回复只存在本地 QuickReply 表，首次打开时填入默认回复。
 */
@EActivity(R.layout.activity_quick_reply)
public class QuickReplyActivity extends BaseActivity {

    @Bean
    protected SessionService logicSessionService;

    @ViewById
    protected DragSortListView listView;
    @ViewById
    protected Button btnNavRight;

    private QuickReplyAdapter adapter;

    @AfterViews
    protected void init() {
        enableBackButton();
        initTitle(R.string.title_quick_reply);
        btnNavRight.setText(R.string.text_edit);
        btnNavRight.setTextColor(getResources().getColor(R.color.blue));
        btnNavRight.setVisibility(View.VISIBLE);

        List<QuickReply> replies = logicSessionService.listQuickReply();
        // Reads again after seeding, so the adapter holds the stored rows with their ids.
        if (replies.isEmpty()) {
            logicSessionService.initQuickReply(getResources().getStringArray(R.array.default_quick_replies));
            replies = logicSessionService.listQuickReply();
        }
        adapter = new QuickReplyAdapter(this, replies);
        listView.setAdapter(adapter);
        listView.setDropListener(onDrop);
    }

    @Click(R.id.btnNavRight)
    protected void edit() {
        // The same button enters and leaves edit mode; its label shows the action it will take
        // next.
        if (adapter.isEditable()) {
            adapter.setEditable(false);
            btnNavRight.setText(R.string.text_edit);
            // Saves the order the rows were dragged into.
            logicSessionService.modifyQuickReplySortNo(adapter.getReplies());
        } else {
            adapter.setEditable(true);
            btnNavRight.setText(R.string.text_done);
        }
    }

    @ItemClick
    protected void listViewItemClicked(QuickReply item) {
        if (adapter.isEditable()) {
            // The editor gets the row's id and text; onEditReply uses the returned id to find the
            // row.
            CustomQuickReplyActivity_.intent(this).id(item.getId()).content(item.getReply())
                    .startForResult(10008);
        } else {
            MobclickAgent.onEvent(this, "QuickReplySelectEvent");
            Intent intent = new Intent();
            intent.putExtra("content", item.getReply());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Click(R.id.btnAddReply)
    protected void addReply() {
        // id 0 tells the editor this is a new reply.
        CustomQuickReplyActivity_.intent(this).id(0).content("").startForResult(10007);
    }

    @OnActivityResult(10007)
    void onAddReply(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            QuickReply reply = logicSessionService.saveQuickReply(data.getStringExtra("content"),
                    adapter.getCount());
            adapter.addReply(reply);
            // Scrolls to the reply just appended.
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @OnActivityResult(10008)
    void onEditReply(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            long id = data.getLongExtra("id", 0);
            String content = data.getStringExtra("content");
            // A missing id reads as 0 and is ignored, so only an existing reply is updated.
            if (id > 0) {
                logicSessionService.updateQuickReply(id, content);
                adapter.updateReply(id, content);
            }
        }
    }

    /**
     * Delete button of a row (QuickReplyAdapter).
     */
    public void removeReply(QuickReply reply) {
        // Deletes the stored row, then drops it from the list shown.
        logicSessionService.removeQuickReply(reply);
        adapter.removeReply(reply);
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Only moves the row; the order is saved when edit mode ends.
            QuickReply item = (QuickReply) adapter.getItem(from);
            // E.g. dragging row 0 to 2 takes the item out, then inserts it at position 2 of the
            // shortened list.
            adapter.removeReply(item);
            adapter.insertReply(item, to);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page sessions are opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
