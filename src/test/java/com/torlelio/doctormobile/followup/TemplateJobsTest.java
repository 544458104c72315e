/*
 * Drives the follow-up template manager, reached from the tools tab of a signed-in main screen,
 * and checks both what its list shows and what ends up stored in the backend's templates. Each
 * test starts from openManager, which returns only once two templates are shown. Rows 1 and 2 then
 * hold the system template and the doctor's own template. Create and edit screens save with
 * btnNavRight, and flow.back returns to the manager before its list is checked again.
 */
package com.torlelio.doctormobile.followup;

import static com.torlelio.doctormobile.followup.Flow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.MainTabActivity_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follow-up templates from the tools tab: list and delete, create, edit. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    @Rule
    public final Flow flow = new Flow();
    private Activity manager;

    @Before
    public void openManager() throws Exception {
        MainTabActivity_ main = flow.logIn();
        click(main, R.id.rbTabTool);
        click(main, R.id.tool_follow);
        manager = flow.next(main);
        // The tests read rows 1 and 2 straight away, so setup waits until both templates are
        // shown.
        idleUntil(() -> shown(manager) == 2);
    }

    private String title(int position) {
        return text(row(list(manager), position), R.id.tvTitle);
    }

    private static void setText(ListView items, int position, String text) {
        ((EditText) row(items, position).findViewById(R.id.flupedit)).setText(text);
    }

    @Test
    public void listsSystemAndOwnTemplatesAndDeletesOne() throws Exception {
        assertEquals("[系统] 高血压随访（系统）", title(1));
        assertEquals("[自定义] 术后随访", title(2));
        // A long press on the own template in row 2 asks for confirmation, and the dialog's
        // message is checked before it is confirmed.
        assertTrue(longClickRow(list(manager), 2));
        assertEquals("确定删除这个模板吗？", text(dialog().getWindow().getDecorView(), android.R.id.message));
        confirm();
        idleUntil(() -> shown(manager) == 1);
        // The list shrinking to one entry is not enough: id 2 must also be gone from the stored
        // templates.
        assertNull(find("templates", "id", "2"));
    }

    @Test
    public void createsATemplateWithIntervals() throws Exception {
        click(manager, R.id.layoutCreateTemplate);
        Activity create = flow.next(manager);
        type(create, R.id.templateEdit, "糖尿病随访");
        ListView items = (ListView) create.findViewById(R.id.listView);
        setText(items, 0, "请按时测量空腹血糖");
        // The added item becomes row 1 and already carries a default interval text, which is
        // checked before it is changed.
        click(items, R.id.layoutAddEdit);
        assertEquals("距上次2周", text(row(items, 1), R.id.flupinterval));
        setText(items, 1, "复查糖化血红蛋白");
        row(items, 1).findViewById(R.id.flupinterval).performClick();
        ((EditText) dialog().findViewById(R.id.et_date)).setText("3");
        ((NumberPicker) dialog().findViewById(R.id.npinterval)).setValue(2);
        // Typing 3 and picking value 2 gives a three-month interval: the row shows it, and it is
        // saved as duration "3m". Item 0 never got an interval and is saved with an empty
        // duration.
        confirm();
        assertEquals("距上次3月", text(row(items, 1), R.id.flupinterval));
        click(create, R.id.btnNavRight);
        flow.back(create);
        // Saving makes a third template, and the new own template then appears at row 2.
        idleUntil(() -> shown(manager) == 3);
        assertEquals("[自定义] 糖尿病随访", title(2));
        JSONArray saved = find("templates", "title", "糖尿病随访").getJSONArray("items");
        assertEquals("", saved.getJSONObject(0).getString("duration"));
        assertEquals("3m", saved.getJSONObject(1).getString("duration"));
        assertEquals("复查糖化血红蛋白", saved.getJSONObject(1).getJSONObject("content").getString("text"));
    }

    @Test
    public void editsAnOwnTemplate() throws Exception {
        clickRow(list(manager), 2);
        Activity edit = flow.next(manager);
        ListView items = (ListView) edit.findViewById(R.id.listView);
        // The adapter holds the two saved items plus one extra row, so the test waits for a count
        // of 3 before reading rows.
        idleUntil(() -> items.getAdapter().getCount() == 2 + 1);
        assertEquals("术后随访", text(edit, R.id.templateEditName));
        assertEquals("距上次3周", text(row(items, 1), R.id.flupinterval));
        type(edit, R.id.templateEditName, "术后随访（新）");
        setText(items, 1, "术后一月，请带上出院小结来复查。");
        click(edit, R.id.btnNavRight);
        flow.back(edit);
        // This waits on the renamed title rather than a count, because editing does not change how
        // many templates there are.
        idleUntil(() -> title(2).equals("[自定义] 术后随访（新）"));
        JSONObject second = find("templates", "id", "2").getJSONArray("items").getJSONObject(1);
        // The three-week interval shown earlier is stored as "3w" and is kept through an edit that
        // changes only the item's text.
        assertEquals("3w", second.getString("duration"));
        assertEquals("术后一月，请带上出院小结来复查。", second.getJSONObject("content").getString("text"));
    }
}
