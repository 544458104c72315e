package com.torlelio.doctormobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torlelio.doctormobile.R;
import com.torlelio.doctormobile.model.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Rows of base data (areas, hospitals, titles, departments, banks) for the pickers: one name per
 * row. As a SectionIndexer it gives an IndexableListView the letters A-Z and "#", keyed on the
 * first letter of each item's pinyin (namePy); names without a latin first letter go under "#".
 */
@EBean
public class BaseDataAdapter<E extends BaseData> extends BaseAdapter implements SectionIndexer {

    private static final String[] SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    protected Context context;
    private List<E> data = new ArrayList<E>();

    public BaseDataAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept, not copied; callers refresh with notifyDataSetChanged.
     */
    public void setData(List<E> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public E getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_base_data_item, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tvBaseDataName);
        tvName.setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    /**
     * First row in the section, or in the nearest later section that has one; -1 if none has.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int s = section; s < SECTIONS.length; s++) {
            for (int i = 0; i < data.size(); i++) {
                if (sectionOf(data.get(i)) == s) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOf(getItem(position));
    }

    private int sectionOf(BaseData item) {
        String py = item.getNamePy();
        if (py != null && py.length() > 0) {
            char c = Character.toUpperCase(py.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return c - 'A';
            }
        }
        return SECTIONS.length - 1;
    }
}
