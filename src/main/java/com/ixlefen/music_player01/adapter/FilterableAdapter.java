package com.ixlefen.music_player01.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter whose filter keeps the items whose getFilterableString contains the query, ignoring
 * case. The full list is kept aside when the filter is first asked for, so an empty query shows
 * every item again; add and remove change both lists.
 */
public abstract class FilterableAdapter<T> extends ArrayAdapter<T> {

    private final Object mLock = new Object();
    /** All items, kept aside when the filter is first asked for; null until then. */
    private List<T> mAllItems;
    private Filter mFilter;

    public FilterableAdapter(Context context, int resource) {
        super(context, resource);
    }

    public FilterableAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * The text of an item that the query is matched against.
     */
    protected abstract String getFilterableString(T item);

    @Override
    public void add(T object) {
        synchronized (mLock) {
            if (mAllItems != null) {
                mAllItems.add(object);
            }
        }
        super.add(object);
    }

    @Override
    public void remove(T object) {
        synchronized (mLock) {
            if (mAllItems != null) {
                mAllItems.remove(object);
            }
        }
        super.remove(object);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            synchronized (mLock) {
                mAllItems = new ArrayList<T>();
                for (int i = 0; i < getCount(); i++) {
                    mAllItems.add(getItem(i));
                }
            }
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<T> all;
            synchronized (mLock) {
                all = new ArrayList<T>(mAllItems);
            }
            List<T> matches;
            if (constraint == null || constraint.length() == 0) {
                matches = all;
            } else {
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                matches = new ArrayList<T>();
                for (T item : all) {
                    String text = getFilterableString(item);
                    if (text != null && text.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown items without touching the kept full list; one notify at the end.
            setNotifyOnChange(false);
            clear();
            addAll((List<T>) results.values);
            notifyDataSetChanged();
        }
    }
}
