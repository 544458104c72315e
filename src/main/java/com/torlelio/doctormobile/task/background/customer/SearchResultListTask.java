/*
 * Switches a patient screen between its normal expandable list and a flat list of search hits.
 * init runs once the views exist, installing an empty adapter and a click listener that opens the
 * patient detail screen. search filters the given contacts, feeds the adapter and shows the hit
 * list in place of the normal one, and stop shows the normal list again. search needs init to have
 * run first, since adapter is null until then.
 */
package com.torlelio.doctormobile.task.background.customer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torlelio.doctormobile.activity.patient.PatientDetailActivity_;
import com.torlelio.doctormobile.adapter.PatientSearchResultListAdapter;
import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class SearchResultListTask {

    @ViewById
    ExpandableListView listView;

    @ViewById
    ListView resultListView;

    @RootContext
    Context context;

    private PatientSearchResultListAdapter adapter;

    @AfterViews
    protected void init() {
        adapter = new PatientSearchResultListAdapter(context, new ArrayList<>());

        resultListView.setAdapter(adapter);

        // Only CustomerContact rows react; the detail screen is started with that contact's
        // customerId and patientId.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);

                if (object instanceof CustomerContact) {
                    CustomerContact customerContact = (CustomerContact) object;
                    PatientDetailActivity_.intent(context).customerId(customerContact.getCustomerId()).patientId(customerContact.getPatientId()).start();
                }
            }
        });
    }

    /**
     * For example, with contacts named "abc" and "xyz", no note names, and key "b", only "abc" is
     * kept and the hit list replaces the expandable list.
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
     * Case-sensitive substring match on name or note name, keeping input order. An empty key
     * matches every contact. A null note name is skipped. A null name throws NullPointerException.
     */
    private List<CustomerContact> searchResult(List<CustomerContact> customerContacts, String key) {
        List<CustomerContact> results = new ArrayList<>();
        for (CustomerContact customerContact : customerContacts) {
            // The name is tested first, so the note name is checked only when the name misses.
            if (customerContact.getName().contains(key) || (customerContact.getNoteName() != null && customerContact.getNoteName().contains(key))) {
                results.add(customerContact);
            }
        }
        return results;
    }
}
