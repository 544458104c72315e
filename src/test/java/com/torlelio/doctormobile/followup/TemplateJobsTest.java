package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.click;
import static com.torlelio.doctormobile.followup.Flow.clickRow;
import static com.torlelio.doctormobile.followup.Flow.confirm;
import static com.torlelio.doctormobile.followup.Flow.dialog;
import static com.torlelio.doctormobile.followup.Flow.find;
import static com.torlelio.doctormobile.followup.Flow.idleUntil;
import static com.torlelio.doctormobile.followup.Flow.longClickRow;
import static com.torlelio.doctormobile.followup.Flow.row;
import static com.torlelio.doctormobile.followup.Flow.text;
import static com.torlelio.doctormobile.followup.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E1-E3: follow-up templates from the tools tab: list and delete, create, edit. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    private final Flow flow = new Flow();
    private Activity manager;

    @Before
    public void openManager() throws Exception {
        MainTabActivity_ main = flow.logIn();
        click(main.getWindow().getDecorView(), R.id.rbTabTool);
        click(main.getWindow().getDecorView(), R.id.tool_follow);
        manager = flow.next(main);
        idleUntil(() -> shown(manager) == 2);
    }

    @After
    public void closeAll() {
        flow.close();
    }

    static ListView rows(Activity a) {
        return (ListView) a.findViewById(R.id.list_view);
    }

    /** Rows of a refreshable list, without its header and load-more footer. */
    static int shown(Activity a) {
        return rows(a).getAdapter().getCount() - 2;
    }

    private static String rowText(Activity a, int position) {
        return text(row(rows(a), position), R.id.tvTitle);
    }

    @Test
    public void listsSystemAndOwnTemplatesAndDeletesOne() throws Exception {
        assertEquals("[系统] 高血压随访（系统）", rowText(manager, 1));
        assertEquals("[自定义] 术后随访", rowText(manager, 2));
        assertTrue(longClickRow(rows(manager), 2));
        assertEquals(app(R.string.tip_follow_up_template_delete_check), text(dialog().getWindow().getDecorView(), android.R.id.message));
        confirm();
        idleUntil(() -> shown(manager) == 1);
        assertNull(find("templates", "id", "2"));
    }

    @Test
    public void createsATemplateWithAnIntervalItem() throws Exception {
        click(manager.getWindow().getDecorView(), R.id.layoutCreateTemplate);
        Activity create = flow.next(manager);
        type(create, R.id.templateEdit, "糖尿病随访");
        ListView items = (ListView) create.findViewById(R.id.listView);
        ((EditText) row(items, 0).findViewById(R.id.flupedit)).setText("请按时测量空腹血糖");
        click(items, R.id.layoutAddEdit);
        assertEquals("距上次2周", text(row(items, 1), R.id.flupinterval));
        ((EditText) row(items, 1).findViewById(R.id.flupedit)).setText("复查糖化血红蛋白");
        row(items, 1).findViewById(R.id.flupinterval).performClick();
        ((EditText) dialog().findViewById(R.id.et_date)).setText("3");
        ((android.widget.NumberPicker) dialog().findViewById(R.id.npinterval)).setValue(2);
        confirm();
        assertEquals("距上次3月", text(row(items, 1), R.id.flupinterval));
        click(create.getWindow().getDecorView(), R.id.btnNavRight);
        flow.back(create);
        idleUntil(() -> shown(manager) == 3);
        assertEquals("[自定义] 糖尿病随访", rowText(manager, 2));
        JSONObject saved = find("templates", "title", "糖尿病随访");
        JSONArray its = saved.getJSONArray("items");
        assertEquals("", its.getJSONObject(0).getString("duration"));
        assertEquals("3m", its.getJSONObject(1).getString("duration"));
        assertEquals("复查糖化血红蛋白", its.getJSONObject(1).getJSONObject("content").getString("text"));
    }

    @Test
    public void editsAnOwnTemplate() throws Exception {
        clickRow(rows(manager), 2);
        Activity edit = flow.next(manager);
        ListView items = (ListView) edit.findViewById(R.id.listView);
        idleUntil(() -> items.getAdapter().getCount() == 2 + 1);
        assertEquals("术后随访", text(edit.getWindow().getDecorView(), R.id.templateEditName));
        assertEquals("距上次3周", text(row(items, 1), R.id.flupinterval));
        type(edit, R.id.templateEditName, "术后随访（新）");
        ((EditText) row(items, 1).findViewById(R.id.flupedit)).setText("术后一月，请带上出院小结来复查。");
        click(edit.getWindow().getDecorView(), R.id.btnNavRight);
        flow.back(edit);
        idleUntil(() -> rowText(manager, 2).equals("[自定义] 术后随访（新）"));
        JSONObject t = find("templates", "id", "2");
        assertEquals("3w", t.getJSONArray("items").getJSONObject(1).getString("duration"));
        assertEquals("术后一月，请带上出院小结来复查。",
                t.getJSONArray("items").getJSONObject(1).getJSONObject("content").getString("text"));
    }

    static String app(int res) {
        return Flow.app().getString(res);
    }
}
