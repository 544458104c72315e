/*
 * Renders visit types as single-choice rows in the load-more grouped base adapter. The row whose
 * type id equals selectTypeId shows its image as selected, and every other row is cleared.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.VisitType;

public class VisitTypeListAdapter extends LoadMoreGroupedAdapter<VisitType> {

	/**
	 * Starts at 0, so no row is marked unless a type has id 0 or the setter is called.
	 */
	private int selectTypeId;
	
	/**
	 * Setting this does not redraw anything by itself; rows reflect the new id only when they are
	 * next bound.
	 */
	public void setSelectTypeId(int selectTypeId) {
		this.selectTypeId = selectTypeId;
	}

	public VisitTypeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(VisitType entry, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled view is reused only if its root id is the visit-type row's id; otherwise a
		// new row is inflated and its holder attached.
		if(view == null||view.getId() != R.id.item_visit_type){
			view = inflater.inflate(R.layout.item_visit_type, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.btnSelect = (ImageView) view.findViewById(R.id.imgSelect);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			view.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		// Selection is set on every bind, both true and false, so recycled rows never keep a stale
		// mark.
		if(entry.getId() == selectTypeId){
			viewHolder.btnSelect.setSelected(true);
		}else{
			viewHolder.btnSelect.setSelected(false);
		}
		
		viewHolder.tvContent.setText(entry.getName());

		return view;
	}

	private class ViewHolder{
		ImageView btnSelect;
        TextView tvContent;
	}
}
