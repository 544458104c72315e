/*
 * Flattens an ordered list of groups into one row index space for a ListView, where each group is
 * an optional title row, its items and an optional footer row. Every position lookup walks the
 * groups in order, subtracting each group's row count until the position falls inside one. That
 * group then maps the local offset to its title, its footer or an item. getView sends title and
 * footer rows to their own layouts and all other rows to the subclass's getItemView, reusing a
 * convertView only when its id matches the row kind. Titles and footers take a row only when
 * non-empty.
 */
package com.torlelio.doctormobile.adapter.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelio.doctormobile.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class GroupedAdapter<T> extends BaseListAdapter {

	/**
	 * Holds the groups in display order; each group keeps its own copy of the list passed to
	 * addGroup.
	 */
	protected ListGroups<T> items = new ListGroups<T>();

	public GroupedAdapter(Context context) {
		super(context);
	}

	public void addGroup(String title, List<T> items, Object tag) {
		this.items.addGroup(title, items, tag);
		notifyDataSetInvalidated();
	}
	
	public void addGroup(String title, List<T> items) {
		this.items.addGroup(title, items);
		notifyDataSetChanged();
	}
	
	public void addGroup(String title, String footer, List<T> items, Object tag) {
		this.items.addGroup(title, footer, items, tag);
		notifyDataSetInvalidated();
	}
	
	public void addGroup(String title, String footer, List<T> items) {
		this.items.addGroup(title, footer, items);
		notifyDataSetInvalidated();
	}
	
	public void removeGroupAt(int groupId) {
		items.removeGroupAt(groupId);
		notifyDataSetInvalidated();
	}

	public List<T> getGroupItems(int groupId) {
		// Returns the group's internal copy, not the list the caller added, so changes to it alter
		// the rows this adapter reports.
		return items.groups.get(groupId).items;
	}
	
	public int getGroupId(int position) {
		// Returns -1 when the position lies past the last row.
		return items.findGroup(position);
	}

	public Object getGroupTag(int groupId) {
		return items.getGroup(groupId).tag;
	}

	public String[] getGroups() {
		String[] groups = new String[items.getGroupCount()];
		for (int i = 0; i < items.getGroupCount(); i++) {
			groups[i] = items.getGroup(i).title == null ? "" : items.getGroup(i).title;
		}
		return groups;
	}

	public int getPositionForSection(int section) {
		// Sums the row counts, titles and footers included, of all groups before the section: with
		// groups of 3 and 5 rows, section 2 gives 8, and any section beyond the last group gives
		// the total row count.
		int ret = 0;
		for (int i = 0; i < items.getGroupCount(); i++) {
			if (i == section) {
				break;
			}
			ret += items.getGroup(i).getCount();
		}
		return ret;
	}

	public void clear() {
		items.clear();
		notifyDataSetInvalidated();
	}
	
	public int getItemCount(){
		return items.getItemCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !items.isTitle(position) && !items.isFooter(position);
	}

	@Override
	public int getCount() {
		return items.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items.getItem(position);
	}
	
	public void setItem(int position, Object obj){
		items.setItem(position, obj);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		
		if (items.isTitle(position)) {
			// A recycled view is reused only if its id is that of a title view; any other kind is
			// dropped so a new title layout is inflated.
			if (convertView != null && convertView.getId() == R.id.group_title) {
				return getTitleView((String) item, convertView, parent);
			} else {
				return getTitleView((String) item, null, parent);
			}
		} else if (items.isFooter(position)) {
			if (convertView != null && convertView.getId() == R.id.group_footer) {
				return getFooterView((String) item, convertView, parent);
			} else {
				return getFooterView((String) item, null, parent);
			}
		} else {
			// Item rows never receive a recycled title or footer view, so getItemView gets null or
			// a view from an earlier item row.
			if(convertView != null && (convertView.getId() == R.id.group_title || convertView.getId() == R.id.group_footer)){
				return getItemView((T) item, null, parent);
			}else{
				return getItemView((T) item, convertView, parent);
			}
		}
	}

	protected View getTitleView(String title, View view, ViewGroup parent) {
		if (title == null || title.length() == 0) {
			return null;
		}

		if (view == null) {
			view = inflater.inflate(R.layout.list_group_title, parent, false);
		}
		TextView titleText = (TextView) view.findViewById(R.id.group_title);
		titleText.setText(title);

		return view;
	}

	protected View getFooterView(String footer, View view, ViewGroup parent) {
		if (footer == null || footer.length() == 0) {
			return null;
		}

		if (view == null) {
			view = inflater.inflate(R.layout.list_group_footer, parent, false);
		}
		// The footer layout's root view itself must be a TextView, since it is cast directly.
		TextView footerText = (TextView) view;
		footerText.setText(footer);
		return view;
	}

	public abstract View getItemView(T item, View view, ViewGroup parent);

	protected static class ListGroups<T> {

		private List<ListGroup<T>> groups = new LinkedList<ListGroup<T>>();

		public int getGroupCount() {
			return groups.size();
		}

		/**
		 * include title and footer
		 */
		public int getCount() {
			int count = 0;
			for (ListGroup<T> group : groups) {
				count += group.getCount();
			}
			return count;
		}
		
		public int getItemCount() {
			int count = 0;
			for (ListGroup<T> group : groups) {
				count += group.getItemCount();
			}
			return count;
		}

		public boolean isTitle(int position) {
			// Example with group A (title plus 2 items, 3 rows) then group B (title, 1 item,
			// footer, 3 rows): position 3 passes A with rest 0 and lands on B's first row, so the
			// result is B.hasTitle(); position 1 falls inside A but not on its first row, giving
			// false.
			int rest = position;
			boolean isTitle = false;

			for (ListGroup<T> group : groups) {
				if (rest == 0) {
					isTitle = group.hasTitle();
					break;
				}
				if (rest < group.getCount()) {
					break;
				}
				rest -= group.getCount();
			}

			return isTitle;
		}

		public boolean isFooter(int position) {
			int rest = position;
			boolean isFooter = false;

			for (ListGroup<T> group : groups) {
				// Matches when the position is a group's last row; with the groups above, position
				// 5 leaves rest 2 in B, which equals B's count minus one, so the result is
				// B.hasFooter().
				if (rest == group.getCount() - 1) {
					isFooter = group.hasFooter();
					break;
				}
				if (rest < group.getCount() - 1) {
					break;
				}
				rest -= group.getCount();
			}

			return isFooter;
		}

		public Object getItem(int position) {
			int rest = position;

			for (ListGroup<T> group : groups) {
				if (rest < group.getCount()) {
					return group.getItem(rest);
				}
				rest -= group.getCount();
			}

			return null;
		}
		
		public void setItem(int position, Object obj){
			int rest = position;

			for (ListGroup<T> group : groups) {
				// Out-of-range positions are ignored, as are title and footer rows inside the
				// group.
				if (rest < group.getCount()) {
					group.setItem(rest, obj);
					break;
				}
				rest -= group.getCount();
			}
		}
		
		public int findGroup(int position) {
			int rest = position;
			int groupId = 0;

			for (ListGroup<T> group : groups) {
				if (rest < group.getCount()) {
					return groupId;
				}
				rest -= group.getCount();
				
				groupId++;
			}

			return -1;
		}
		

		public void addGroup(String title, List<T> items, Object tag) {
			groups.add(new ListGroup<T>(title, items, tag));
		}

		public void addGroup(String title, List<T> items) {
			groups.add(new ListGroup<T>(title, items));
		}
		
		public void addGroup(String title, String footer, List<T> items) {
			groups.add(new ListGroup<T>(title, footer, items));
		}
		
		public void addGroup(String title, String footer, List<T> items, Object tag) {
			groups.add(new ListGroup<T>(title, footer, items, tag));
		}

		public ListGroup<T> getGroup(int groupId) {
			return groups.get(groupId);
		}

		public void removeGroupAt(int groupId) {
			// Ids at or past the group count are ignored; a negative id reaches LinkedList.remove
			// and throws.
			if (groupId < groups.size()) {
				groups.remove(groupId);
			}
		}

		public void clear() {
			groups.clear();
		}
	}

	private static class ListGroup<T> {

		public String title;
		public String footer;
		public List<T> items;
		public Object tag;

		public ListGroup(String title, List<T> items, Object tag) {
			this(title, null, items, tag);
		}
		
		public ListGroup(String title, String footer, List<T> items, Object tag) {
			this.title = title;
			// Copying detaches the group from later changes to the caller's list; a null list
			// stays null and counts as zero items.
			if (items == null) {
				this.items = null;
			} else {
				this.items = new ArrayList<T>(items.size());
				this.items.addAll(items);
			}
			this.tag = tag;
			this.footer = footer;
		}
		
		public ListGroup(String title, List<T> items) {
			this(title, null, items, null);
		}
		
		public ListGroup(String title, String footer, List<T> items) {
			this(title, footer, items, null);
		}

		public int getCount() {
			// A title, 2 items and no footer give 1 + 2 + 0 = 3 rows.
			return (hasTitle() ? 1 : 0) + (items == null ? 0 : items.size()) + (hasFooter() ? 1 : 0);
		}
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			if (hasTitle() && position == 0) {
				return title;
			} else if (hasFooter() && position == getCount() - 1) {
				return footer;
			} else {
				return items.get(getRealPosition(position));
			}
		}
		
		@SuppressWarnings("unchecked")
		public void setItem(int position, Object obj){
			// Writes to the title or footer row are dropped without notice.
			if ((hasTitle() && position == 0) || (hasFooter() && position == getCount() - 1)) {
				return;
			} else {
				position = getRealPosition(position);
				items.set(position, (T) obj);
			}
		}

		public boolean hasTitle() {
			// TextUtils.isEmpty treats null and empty strings alike, so either means the group has
			// no title row.
			return !TextUtils.isEmpty(title);
		}

		public boolean hasFooter() {
			return !TextUtils.isEmpty(footer);
		}

		public int getRealPosition(int position) {
			// With a title, local row 2 maps to item index 1; without one, rows and item indexes
			// coincide.
			return hasTitle() ? position - 1 : position;
		}
		
	}

}
