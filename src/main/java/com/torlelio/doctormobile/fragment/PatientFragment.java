/*
 * Shows the doctor's patient contacts in an expandable list grouped by contact group, with a
 * search box, a left "update" button and a right group-management button. Each onResume reloads
 * groups and contacts from the customer service and places every contact into one bucket per
 * group, with a default group at the top. It then either creates the adapter or pushes the new
 * buckets into the existing one. Typed search text goes to the background search task, using the
 * contact list from the last reload. Tapping the group button or a contact logs an analytics event
 * before opening the next screen.
 */
package com.torlelio.doctormobile.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.patient.PatientDetailActivity_;
import com.torlelio.doctormobile.activity.patient.PatientGroupListActivity_;
import com.torlelio.doctormobile.adapter.PatientContactListAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.service.logic.CustomerService;
import com.torlelio.doctormobile.task.background.ForceInitTask;
import com.torlelio.doctormobile.task.background.customer.SearchResultListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_patient)
public class PatientFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    @ViewById
    TextView btnNavLeft;

    @ViewById
    TextView tvNavTitle;

    @ViewById
    ImageButton imgBtnNavRight;

    @ViewById
    EditText etSearch;

    @ViewById
    ExpandableListView listView;

    @Bean
    CustomerService logicCustomerService;

    @Bean
    SearchResultListTask searchResultListTask;

    @Bean
    protected ForceInitTask initTask;

    private PatientContactListAdapter adapter;

    private List<CustomerContact> contacts;

    /**
     * Runs once the views are bound. Registering the fragment as the child-click listener is what
     * sends contact taps to onChildClick.
     */
    @AfterViews
    void init() {
        tvNavTitle.setText(R.string.text_patient);

        etSearch.setHint(R.string.hint_search_contact);

        imgBtnNavRight.setImageResource(R.drawable.icon_group_manage);
        imgBtnNavRight.setVisibility(ImageButton.VISIBLE);

        btnNavLeft.setText(R.string.title_update);

        listView.setOnChildClickListener(this);
    }

    @Click(R.id.btnNavLeft)
    protected void updateContact() {
        // The refresh is handed entirely to the background init task. This method does not rebuild
        // the list; loadContacts only runs from onResume.
        initTask.forceInit();
    }

    @Click(R.id.imgBtnNavRight)
    protected void openPatientGroupList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "PatientGroupRightMoreButton");
        MobclickAgent.onEvent(getActivity(), "PatientTabViewClickEvent", map);
        PatientGroupListActivity_.intent(this).start();
    }


    /**
     * Builds parallel structures: groups.get(i) owns groupContacts.get(i), and the dictionary maps
     * each group id to that index. Contacts are then placed by looking up their group id.
     */
    private void loadContacts() {
        // 将分组信息下的客户数据分配到对应的分组里面,
        List<CustomerGroup> groups = logicCustomerService.listContactGroup();
        List<List<CustomerContact>> groupContacts = new ArrayList<List<CustomerContact>>();
        Map<Long, Integer> dictionary = new HashMap<Long, Integer>();
        // Inserts a default group with id 0 at index 0, so the service's returned list must accept
        // additions. For groups with ids 5 and 9, the dictionary becomes {0→0, 5→1, 9→2}.
        groups.add(0, new CustomerGroup(0l, getString(R.string.text_default_group), 0));
        for (int i = 0; i < groups.size(); i++) {
            // If two groups share an id, the later index overwrites the earlier one in the
            // dictionary. The earlier group's bucket then stays empty.
            dictionary.put(groups.get(i).getId(), i);
            groupContacts.add(new ArrayList<CustomerContact>());
        }
        // Kept in a field because search() passes this same list to the search task.
        contacts = logicCustomerService.listCustomerContact();
        for (int i = 0; i < contacts.size(); i++) {
            CustomerContact contact = contacts.get(i);
            // The id is boxed to Long so it can match the map's Long keys. A contact with group id
            // 9 lands in bucket 2. A contact with an unknown id, such as 7, falls into bucket 0
            // alongside those whose id is 0.
            if (dictionary.containsKey(new Long(contact.getGroupId()))) {
                int index = dictionary.get(new Long(contact.getGroupId()));
                groupContacts.get(index).add(contact);
            } else {
                groupContacts.get(0).add(contact);
            }
        }

        // Only the first load creates the adapter and expands the default group. Later loads just
        // replace the data, so the default group is not re-expanded.
        if (adapter == null) {
            adapter = new PatientContactListAdapter(getActivity(), groups, groupContacts);
            listView.setAdapter(adapter);
            listView.expandGroup(0);
        } else {
            adapter.updateDataSource(groups, groupContacts);
        }
    }

    @TextChange(R.id.etSearch)
    protected void search(final TextView tv, final CharSequence text) {
        // Any non-empty text starts a search over the contacts from the last reload. Clearing the
        // box to zero length stops the task instead.
        if (text.length() > 0) {
            searchResultListTask.search(contacts, text.toString());
        } else {
            searchResultListTask.stop();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ClickAction", "PatientItemClick");
        MobclickAgent.onEvent(getActivity(), "PatientTabViewClickEvent", map);

        // The contact is read back from the adapter by group and child position, matching the
        // buckets built in loadContacts.
        CustomerContact contact = (CustomerContact) adapter.getChild(groupPosition, childPosition);
        PatientDetailActivity_.intent(getActivity()).customerId(contact.getCustomerId()).patientId(contact.getPatientId()).start();

        // Returning false leaves the click unconsumed, which is reported back to the
        // ExpandableListView.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(getActivity());
        // Reloading on every resume means that returning from the detail or group screens shows
        // the current groups and contacts.
        loadContacts();
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(getActivity());
    }
}
