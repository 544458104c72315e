/*
 * Renders visit entries in the load-more grouped base adapter. Each row shows the entry's position
 * plus one, its address, time and type name, and an on/off image whose selected state mirrors
 * isEnabled. Tapping the image does not change any state here; it reports the entry's own position
 * to the OnSwitchClickListener set by the host, which decides what happens.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.VisitDetail;

public class VisitListAdapter extends LoadMoreGroupedAdapter<VisitDetail> {

	private OnSwitchClickListener onSwitchClickListener;
	
	/**
	 * Receives the position stored in the tapped entry, not the row's index in the list.
	 */
	public interface OnSwitchClickListener{
		void onClick(int position);
	}
	
	public void setOnSwitchClickListener(OnSwitchClickListener listener){
		this.onSwitchClickListener = listener;
	}
	
	public VisitListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(VisitDetail entry, View convertView, ViewGroup parent) {

		View view = convertView;
		// Reuses a view only when its root id matches the visit row layout; any other view is
		// replaced by a fresh inflation.
		if(view == null||view.getId() != R.id.item_visit_list){
			view = inflater.inflate(R.layout.item_visit_list, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvType = (TextView) view.findViewById(R.id.tvType);
			viewHolder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			viewHolder.tvPositionTag = (TextView) view.findViewById(R.id.tvPositionTag);
			viewHolder.imgVisitOn = (ImageView) view.findViewById(R.id.imgVisitOn);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			view.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Positions are zero-based in the entry, so position 0 is shown as "1".
		viewHolder.tvPositionTag.setText(String.valueOf(entry.getPosition()+1));
		viewHolder.tvAddress.setText(entry.getAddress());
		viewHolder.tvTime.setText(entry.getTime());
		viewHolder.tvType.setText(entry.getTypeName());
		viewHolder.imgVisitOn.setSelected(entry.isEnabled());
		
		// Read from the entry and captured as final, so the click reports that entry even though a
		// new listener replaces the old one each time a recycled view is bound.
		final int position = entry.getPosition();
		viewHolder.imgVisitOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No null check here, so setOnSwitchClickListener must be called before any switch
				// can be tapped.
				onSwitchClickListener.onClick(position);
			}
		});
		
		return view;
	}

	private class ViewHolder{
		TextView tvPositionTag;
		TextView tvType;
		TextView tvTime;
		TextView tvAddress;
		ImageView imgVisitOn;
		
	}
}
