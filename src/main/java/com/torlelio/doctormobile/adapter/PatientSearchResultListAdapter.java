package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flat list of the contacts found by the patient search. Each row is a contact row of
 * SelectPatientContactListAdapter (the contacts held as its only group), with the check view
 * hidden.
 */
public class PatientSearchResultListAdapter extends BaseAdapter {

    private List<CustomerContact> contacts;
    private SelectPatientContactListAdapter rows;

    public PatientSearchResultListAdapter(Context context, List<CustomerContact> contacts) {
        this.contacts = contacts;
        this.rows = new SelectPatientContactListAdapter(context, new ArrayList<CustomerGroup>(),
                Collections.singletonList(contacts));
    }

    public void updateDataSource(List<CustomerContact> contacts) {
        this.contacts = contacts;
        rows.setGroupContactMap(Collections.singletonList(contacts));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = rows.getChildView(0, position, position == contacts.size() - 1, convertView, parent);
        bindCheckView(view.findViewById(R.id.imgCheck), contacts.get(position));
        return view;
    }

    /**
     * Search results here are only opened, never selected, so the check view is hidden.
     */
    protected void bindCheckView(View checkView, CustomerContact contact) {
        checkView.setVisibility(View.GONE);
    }
}
