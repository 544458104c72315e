package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;

import com.torlelio.doctormobile.dao.CustomerContact;

import java.util.List;

/**
 * Search results of the patient picker: the rows of PatientSearchResultListAdapter with the check
 * view showing whether each contact is selected. The whole row toggles the selection (the caller's
 * item click), so the check view itself takes no clicks.
 */
public class SelectPatientSearchResultListAdapter extends PatientSearchResultListAdapter {

    public SelectPatientSearchResultListAdapter(Context context, List<CustomerContact> contacts) {
        super(context, contacts);
    }

    @Override
    protected void bindCheckView(View checkView, CustomerContact contact) {
        // The contact row binds a click listener for the grouped list; here the click must reach
        // the list row instead.
        checkView.setVisibility(View.VISIBLE);
        checkView.setOnClickListener(null);
        checkView.setClickable(false);
    }
}
