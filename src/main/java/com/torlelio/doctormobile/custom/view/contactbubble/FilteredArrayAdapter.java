package com.torlelio.doctormobile.custom.view.contactbubble;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter for a TokenCompleteTextView whose suggestions are the objects for which
 * keepObject(object, typedText) is true. The given list is read at each filtering, so objects the
 * owner adds later are offered too; the adapter shows a copy and never changes the owner's list.
 */
public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private List<T> originalObjects;
    private Filter filter;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<T>(objects));
        this.originalObjects = objects;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AppFilter();
        }
        return filter;
    }

    /**
     * Whether obj is offered as a completion of mask, the text typed so far (lower case).
     */
    protected abstract boolean keepObject(T obj, String mask);

    private class AppFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            FilterResults results = new FilterResults();
            List<T> kept = new ArrayList<T>();
            if (chars != null && chars.length() > 0) {
                String mask = chars.toString().toLowerCase();
                for (T object : new ArrayList<T>(originalObjects)) {
                    if (keepObject(object, mask)) {
                        kept.add(object);
                    }
                }
            }
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List<T>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
