/*
 * Works like the patient search list but for choosing patients: search and stop swap visibility
 * between the expandable list and a flat hit list, while a click on a hit toggles that contact's
 * selection. Each toggle flips the flag on the CustomerContact itself, reports the add or delete
 * to the hosting SelectPatientActivity, asks it to recheck the all-selected state and the confirm
 * view, and then redraws the hit list.
 */
package com.torlelio.doctormobile.task.background.customer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torlelio.doctormobile.activity.followup.SelectPatientActivity;
import com.torlelio.doctormobile.adapter.SelectPatientSearchResultListAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class SelectPatientSearchResultListTask {

    @ViewById
    ExpandableListView listView;

    @ViewById
    ListView resultListView;

    /**
     * Must be a SelectPatientActivity; the click handler casts it and would throw
     * ClassCastException otherwise.
     */
    @RootContext
    Context context;

    private SelectPatientSearchResultListAdapter adapter;

    @AfterViews
    protected void init() {
        adapter = new SelectPatientSearchResultListAdapter(context, new ArrayList<>());

        resultListView.setAdapter(adapter);

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);

                if (object instanceof CustomerContact) {
                    CustomerContact customerContact = (CustomerContact) object;
                    // A selected contact is cleared and removed from the activity's selection; an
                    // unselected one is set and added, so two clicks on the same row return it to
                    // its first state.
                    if (customerContact.isSelected()) {
                        customerContact.setSelected(false);
                        ((SelectPatientActivity) context).deleteSelectedContacts(customerContact);
                    } else {
                        customerContact.setSelected(true);
                        ((SelectPatientActivity) context).addSelectedContacts(customerContact);
                    }
                    ((SelectPatientActivity) context).checkIfAllSelected();
                    ((SelectPatientActivity) context).notifyConfirmView();
                    // Redraws after the flag changes so each row's selected look matches its
                    // contact.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Filtering keeps the same contact objects it receives, so selection flags set from the hit
     * list stay on those objects.
     */
    public void search(List<CustomerContact> customerContacts, String key) {
        List<CustomerContact> results = searchResult(customerContacts, key);

        adapter.updateDataSource(results);
        listView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
    }

    public void stop() {
        listView.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
    }

    /**
     * Case-sensitive substring match on name or note name. An empty key matches every contact, a
     * null note name is skipped, and a null name throws NullPointerException.
     */
    private List<CustomerContact> searchResult(List<CustomerContact> customerContacts, String key) {
        List<CustomerContact> results = new ArrayList<>();
        for (CustomerContact customerContact : customerContacts) {
            if (customerContact.getName().contains(key) || (customerContact.getNoteName() != null && customerContact.getNoteName().contains(key))) {
                results.add(customerContact);
            }
        }
        return results;
    }
}
