/*
 * Wraps the parent's getGroupView and getChildView. It takes each row the parent has built and
 * sets the row's imgCheck to GONE before returning it.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;

import java.util.List;

/**
 * 会话分组列表: the patient tab's groups and contacts. The same rows as
 * SelectPatientContactListAdapter, whose rows it reuses, without the selection check views.
 */
public class PatientContactListAdapter extends SelectPatientContactListAdapter {

    public PatientContactListAdapter(Context context, List<CustomerGroup> groups, List<List<CustomerContact>> groupContactList) {
        super(context, groups, groupContactList);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        // Set on every call rather than once, so a recycled row stays GONE whatever the parent's
        // binding did to it.
        view.findViewById(R.id.imgCheck).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // Contact rows must contain an imgCheck view. Without one, findViewById returns null and
        // this line throws.
        view.findViewById(R.id.imgCheck).setVisibility(View.GONE);
        return view;
    }
}
