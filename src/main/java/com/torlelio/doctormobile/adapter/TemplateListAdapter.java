/*
 * Renders template list entries inside the load-more grouped base adapter, one title TextView per
 * row. Each title is prefixed with either a system-template label or a custom-template label,
 * chosen by isSystem, followed by a space and the entry's title.
 */
package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.adapter.base.LoadMoreGroupedAdapter;
import com.torlelio.doctormobile.model.TemplateListItem;

public class TemplateListAdapter extends LoadMoreGroupedAdapter<TemplateListItem> {

	public TemplateListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(TemplateListItem entry, View convertView, ViewGroup parent) {

		View view = convertView;
		// A recycled view is reused only when its root id is the template row's id, so a view from
		// another layout is never cast to this ViewHolder.
		if(view == null||view.getId() != R.id.item_template_list){
			view = inflater.inflate(R.layout.item_template_list, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// For example, a system entry titled "Fever" shows the system label, then a space, then
		// "Fever".
		StringBuffer titleBuffer = new StringBuffer();
		if(entry.isSystem()){
			titleBuffer.append(context.getString(R.string.text_system_template_title_info)+" ");
		}else{
			titleBuffer.append(context.getString(R.string.text_custom_template_title_info)+" ");
		}
		titleBuffer.append(entry.getTitle());
		viewHolder.tvTitle.setText(titleBuffer.toString());
		return view;
	}

	private class ViewHolder{
        TextView tvTitle;
	}
}
