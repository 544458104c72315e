/*
 * Shows patient contacts grouped under CustomerGroup headers in an expandable list, with a
 * checkbox image on each header and contact. groups and groupContactList are parallel lists
 * matched by index, so group i's contacts are groupContactList.get(i). Both checkbox images only
 * read the selected flag of their group or contact. Taps are forwarded by position to the
 * registered group or child listener. The icons change only when the rows are bound again after
 * notifyDataSetChanged.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.manager.ImageLoaderManager;
import com.torlelio.doctormobile.util.AppUtils;

import java.util.List;

/**
 * 会话分组列表(带选择@)
 */
public class SelectPatientContactListAdapter extends BaseExpandableListAdapter {
    private ImageLoaderManager imageLoaderManager = new ImageLoaderManager();
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Indexed by group position. A null entry counts as a group with no contacts, but the outer
     * list needs an entry for every group.
     */
    private List<List<CustomerContact>> groupContactList;
    private List<CustomerGroup> groups;

    public void setOnGroupSelectViewClickListener(OnGroupSelectViewClickListener listener) {
        this.groupSelectListener = listener;
    }

    private OnGroupSelectViewClickListener groupSelectListener;

    public void setOnChildSelectViewClickListener(OnChildSelectViewClickListener listener) {
        this.childSelectListener = listener;
    }

    private OnChildSelectViewClickListener childSelectListener;

    public SelectPatientContactListAdapter(Context context, List<CustomerGroup> groups, List<List<CustomerContact>> groupContactList) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.groupContactList = groupContactList;
        this.groups = groups;
    }

    /**
     * Replaces only the contact lists, keeps the groups list and does not notify.
     */
    public void setGroupContactMap(List<List<CustomerContact>> groupContactList) {
        this.groupContactList = groupContactList;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position itself, boxed as an Integer, not the CustomerGroup.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        CustomerGroup group = groups.get(groupPosition);
        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_expand_group_select, parent, false);
            groupViewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            groupViewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            groupViewHolder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            groupViewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.tvName.setText(group.getName());
        // Shows the child count in full-width parentheses, so a group with 3 contacts reads （3）.
        groupViewHolder.tvCount.setText(("（") + getChildrenCount((int) groupPosition) + ("）"));

        if (isExpanded) {
            groupViewHolder.imgArrow.setImageResource(R.drawable.icon_group_expand);
        } else {
            groupViewHolder.imgArrow.setImageResource(R.drawable.icon_group_collapse);
        }

        if (group.isSelected()) {
            groupViewHolder.imgCheck.setImageResource(R.drawable.icon_checkbox_on);
        } else {
            groupViewHolder.imgCheck.setImageResource(R.drawable.icon_checkbox_off);

        }

        // A new listener is attached on every bind, so the captured groupPosition matches the row
        // even after recycling. groupSelectListener is called without a null check, so it must be
        // set before the list can be tapped.
        groupViewHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupSelectListener.onClick(groupPosition);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null contact list gives 0 children, so the group header still renders with an empty
        // body.
        List<CustomerContact> list = groupContactList.get(groupPosition);
        if (list == null)
            return 0;
        else
            return list.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupContactList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because they are only the position within the group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Expects a non-null list here; the list view asks only for children that getChildrenCount
        // reported.
        CustomerContact contact = groupContactList.get(groupPosition).get(childPosition);
        ContactViewHolder contactViewHolder;
        if (convertView == null) {
            contactViewHolder = new ContactViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_expand_contact_select, parent, false);
            contactViewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            contactViewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            contactViewHolder.tvMemo = (TextView) convertView.findViewById(R.id.tvMemo);
            contactViewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
            convertView.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ContactViewHolder) convertView.getTag();
        }

        contactViewHolder.tvName.setText(contact.getName());
        // TextUtils.isEmpty treats null and empty alike, and either one falls back to the
        // label_patient_memo string.
        contactViewHolder.tvMemo.setText(
                TextUtils.isEmpty(contact.getDescription()) ?
                        context.getResources().getString(R.string.label_patient_memo) :
                        contact.getDescription());
        String avatarImageUrl = contact.getAvatar();

        // An empty avatar string becomes null, so the loader receives the same value as for a
        // contact with no avatar.
        if (contact.getAvatar() != null && contact.getAvatar().length() == 0)
            avatarImageUrl = null;

        // The size argument is 20dp converted to pixels for the device's density.
        imageLoaderManager.displayRoundImage(
                context,
                contactViewHolder.imgAvatar,
                avatarImageUrl,
                AppUtils.dip2px(context, 20),
                true);

        if (contact.isSelected()) {
            contactViewHolder.imgCheck.setImageResource(R.drawable.icon_checkbox_on);
        } else {
            contactViewHolder.imgCheck.setImageResource(R.drawable.icon_checkbox_off);

        }

        // Attached per bind like the group checkbox. Both positions are captured so the receiver
        // can find the contact, and childSelectListener must be set first.
        contactViewHolder.imgCheck.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                childSelectListener.onClick(groupPosition, childPosition);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events from the ExpandableListView.
        return true;
    }

    /**
     * Replaces both lists at once and redraws; the caller must pass them with matching indexes.
     */
    public void updateDataSource(List<CustomerGroup> groups, List<List<CustomerContact>> groupContactList) {
        this.groups = groups;
        this.groupContactList = groupContactList;
        notifyDataSetChanged();
    }

    private class GroupViewHolder {
        public TextView tvName;
        public TextView tvCount;
        public ImageView imgArrow;
        public ImageView imgCheck;
    }

    private class ContactViewHolder {
        public ImageView imgAvatar;
        public TextView tvName;
        public TextView tvMemo;
        public ImageView imgCheck;
    }

    /**
     * Callbacks carry positions only, so the receiver looks up the group or contact in its own
     * lists.
     */
    public interface OnGroupSelectViewClickListener {
        void onClick(int groupPosition);
    }

    public interface OnChildSelectViewClickListener {
        void onClick(int groupPosition, int childPosition);
    }
}
