/*
 * Stand-in for the DynamicGrid library's BaseDynamicGridAdapter (in the package spelling the app
 * uses): the adapter of a DynamicGridView (its column count is the grid's own setting). It keeps its own copy of the items in mItems, which
 * subclasses read, moves an item on reorderItems and has an overridable removeItem.
 */
package org.askerov.dynamicgid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    protected final List<Object> mItems = new ArrayList<>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mItems.addAll(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(Object item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /** Moves the item at originalPosition to newPosition; the ones between shift by one. */
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            mItems.add(newPosition, mItems.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }
}
