/*
 * Lists customer groups for PatientGroupListActivity and hands delete clicks back to that
 * activity. Edit mode shows a delete button and a drag handle on each row. Selectable mode shows a
 * checkbox that is on only for the group whose id equals selectedGroupId. The mutators change the
 * shared list and refresh the view, except updateGroups, which swaps the list without notifying.
 */
package com.torlelio.doctormobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.activity.patient.PatientGroupListActivity;
import com.torlelio.doctormobile.component.draglistview.DragSortListView;
import com.torlelio.doctormobile.dao.CustomerGroup;

import java.util.List;

public class CustomerGroupAdapter extends BaseAdapter {

    private List<CustomerGroup> list;

    private LayoutInflater inflater;

    private PatientGroupListActivity context;

    private boolean isEdit = false;

    private boolean selectable = false;

    private long selectedGroupId = 0;

    private DragSortListView listView;

    /**
     * Replaces the backing list without notifyDataSetChanged, so the caller must trigger the
     * refresh.
     */
    public void updateGroups(List<CustomerGroup> list){
        this.list=list;
    }

    public CustomerGroupAdapter(PatientGroupListActivity context,List<CustomerGroup> list){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.list=list;
    }

    /**
     * Neither this setter nor setSelectedGroupId notifies; the change appears at the next refresh.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectedGroupId(long selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout parameters from XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_customer_group, null);
            viewHolder = new ViewHolder();
            viewHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            viewHolder.imgDragHandler = (ImageView) convertView.findViewById(R.id.imgDragHandler);
            // The listener is attached once per inflated row and reads the group from the button's
            // tag, which is reset on every bind, so a recycled row deletes the group it currently
            // shows.
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.removeGroup((CustomerGroup) v.getTag());
                }
            });
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);

            viewHolder.btnCheckbox = (ImageButton) convertView.findViewById(R.id.btnCheckbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CustomerGroup group = list.get(position);

        viewHolder.tvName.setText(group.getName());
        viewHolder.tvName.setTag(group);

        viewHolder.btnDelete.setTag(group);

        // The delete button goes INVISIBLE and keeps its space, while the drag handle goes GONE
        // and frees its space.
        if (isEdit) {
            viewHolder.btnDelete.setVisibility(View.VISIBLE);
            viewHolder.imgDragHandler.setVisibility(ImageView.VISIBLE);
        } else {
            viewHolder.btnDelete.setVisibility(View.INVISIBLE);
            viewHolder.imgDragHandler.setVisibility(ImageView.GONE);
        }

        // When not selectable, the checkbox visibility is left as it is.
        if (selectable) {
            viewHolder.btnCheckbox.setVisibility(View.VISIBLE);

            if (group.getId() == selectedGroupId) {
                viewHolder.btnCheckbox.setImageResource(R.drawable.icon_checkbox_on);
            } else {
                viewHolder.btnCheckbox.setImageResource(R.drawable.icon_checkbox_off);
            }
        }

        return convertView;
    }

    public void addGroup(CustomerGroup item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void updateGroup(long id, String name) {
        for (CustomerGroup g : list) {
            if (g.getId() == id) {
                g.setName(name);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void removeGroup(int position) {
        // Removes by index and refreshes; the index must be within 0..size-1.
        CustomerGroup group = list.remove(position);
        notifyDataSetChanged();
    }

    public void removeGroup(CustomerGroup group) {
        // Removes the first group equal to the argument according to equals; nothing changes if
        // none is found.
        list.remove(group);
        notifyDataSetChanged();
    }

    public void insertGroup(CustomerGroup item, int to) {
        // Adds at index to and shifts later groups down; to must be within 0..size.
        list.add(to, item);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView tvName;
        public ImageButton btnDelete;
        public ImageView imgDragHandler;
        public ImageButton btnCheckbox;
    }

    public void setEditable(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return this.isEdit;
    }

    /**
     * Returns the live list, so it reflects every add, remove and insert made here.
     */
    public List<CustomerGroup> getGroups() {
        return this.list;
    }



}
