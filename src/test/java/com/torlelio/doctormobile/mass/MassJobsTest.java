package com.torlelio.doctormobile.mass;

import static com.torlelio.doctormobile.followup.Flow.click;
import static com.torlelio.doctormobile.followup.Flow.clickRow;
import static com.torlelio.doctormobile.followup.Flow.idleUntil;
import static com.torlelio.doctormobile.followup.Flow.row;
import static com.torlelio.doctormobile.followup.Flow.state;
import static com.torlelio.doctormobile.followup.Flow.text;
import static com.torlelio.doctormobile.followup.Flow.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.torlelio.doctormobile.Gallery;
import com.torlelio.doctormobile.ImageDecoderShadow;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;
import com.torlelio.doctormobile.followup.Flow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** E11, E12: mass message history and detail from the tools tab; send a mass message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageDecoderShadow.class)
public class MassJobsTest {

    private final Flow flow = new Flow();
    private Activity history;

    @Before
    public void openHistory() throws Exception {
        MainTabActivity_ main = flow.logIn();
        click(main.getWindow().getDecorView(), R.id.rbTabTool);
        click(main.getWindow().getDecorView(), R.id.tool_mass);
        history = flow.next(main);
        idleUntil(() -> shown() == 1);
    }

    @After
    public void closeAll() {
        flow.close();
    }

    private int shown() {
        return rows().getAdapter().getCount() - 2;
    }

    private ListView rows() {
        return (ListView) history.findViewById(R.id.list_view);
    }

    @Test
    public void historyRowOpensTheDetail() throws Exception {
        assertEquals("刘伟、王强等3人", text(row(rows(), 1), R.id.tvCustomers));
        clickRow(rows(), 1);
        Activity detail = flow.next(history);
        View screen = detail.getWindow().getDecorView();
        idleUntil(() -> text(screen, R.id.tvText).length() > 0);
        assertEquals("春节期间门诊时间调整为每周二、四上午。", text(screen, R.id.tvText));
        assertEquals("刘伟、王强、周婷", text(screen, R.id.tvCustomerDetail));
        click(screen, R.id.openCustomerView);
        assertEquals("收起", text(screen, R.id.tvCustomerInfo));
    }

    @Test
    public void sendsToTwoPatientsWithAnImage() throws Exception {
        click(history.getWindow().getDecorView(), R.id.btnCreateMass);
        Activity create = flow.next(history);
        View screen = create.getWindow().getDecorView();
        click(screen, R.id.tv_add_customer);
        Activity picker = flow.next(create);
        ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.listView);
        int hypertension = 2; // 未分组 (one patient, expanded), 孙磊, then the group 高血压 with 2 patients
        row(groups, hypertension).findViewById(R.id.imgCheck).performClick();
        assertEquals("2", text(picker.getWindow().getDecorView(), R.id.tvSelectedNum));
        click(picker.getWindow().getDecorView(), R.id.btnConfirm);
        flow.back(picker);
        type(create, R.id.etContent, "元旦期间门诊暂停一天，请合理安排复诊。");

        Gallery.add("stubs/server/media/case_5001.png");
        click(screen, R.id.onSelectImageClick);
        ((ViewGroup) create.findViewById(R.id.actionSheetPanel)).getChildAt(0).performClick();
        Activity photos = flow.next(create);
        GridView grid = (GridView) photos.findViewById(R.id.gvPhotos);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(photos.getWindow().getDecorView(), R.id.btnPhotoDone);
        flow.back(photos);
        idleUntil(() -> ReflectionHelpers.getField(create, "imageUrl") != null);

        click(screen, R.id.btnNavRight);
        flow.back(create);
        idleUntil(() -> shown() == 2);
        assertEquals("元旦期间门诊暂停一天，请合理安排复诊。", text(row(rows(), 1), R.id.tvText));
        JSONObject sent = state("massMessages").getJSONObject(1);
        assertEquals(2, sent.getJSONArray("customers").length());
        assertEquals(ReflectionHelpers.getField(create, "imageUrl"), sent.getJSONObject("content").getJSONArray("images").getString(0));
    }

    @Test
    public void recipientsAreRequired() throws Exception {
        click(history.getWindow().getDecorView(), R.id.btnCreateMass);
        Activity create = flow.next(history);
        type(create, R.id.etContent, "没有收件人的群发");
        click(create.getWindow().getDecorView(), R.id.btnNavRight);
        assertEquals(Flow.app().getString(R.string.tip_follow_up_customer_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, state("massMessages").length());
    }
}
