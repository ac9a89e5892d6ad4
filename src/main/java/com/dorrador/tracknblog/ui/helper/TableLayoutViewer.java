/*
 * Fills a LinearLayout with TableRow views built from an adapter's items. Whether each item gets a
 * column span from the adapter is decided once, at construction. fillTable picks the path, and
 * both paths clear the layout first, so repeated calls rebuild the table rather than append to it.
 */
package com.dorrador.tracknblog.ui.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.dorrador.tracknblog.R;

public class TableLayoutViewer {

    public BaseAdapter adapter;
    public boolean       columnsSupport;
    public LinearLayout  layout;
    private static final int COLUMNS_COUNT = 1;

    public TableLayoutViewer(LinearLayout layout, BaseAdapter adapter) {
        this.layout = layout;
        this.adapter = adapter;
        columnsSupport = adapter instanceof ColumnsSupport;
    }

    public void fillColumnsTable() {
        layout.removeAllViews();

        int length = adapter.getCount();

        TableRow row;
        for (int i = 0; i < length; ++i) {
            // This cast holds because fillTable takes this path only when the adapter implements
            // ColumnsSupport.
            int span = ((ColumnsSupport) adapter).getColumnsCount(i);
            row = (TableRow) LayoutInflater.from(layout.getContext()).inflate(R.layout.table_row, layout, false);
            layout.addView(row);

            View view = adapter.getView(i, null, row);

            // The item view must already carry TableRow.LayoutParams, or this cast fails; getView
            // receives the row as parent so the adapter can inflate the view with them.
            TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) view.getLayoutParams();

            layoutParams.span = span;
            layoutParams.weight = 1;

            row.addView(view);
        }
    }

    public void fillTable() {
        if (columnsSupport) {
            fillColumnsTable();
        } else {
            fillTableStandart();
        }
    }

    public void fillTableStandart() {
        layout.removeAllViews();

        int length = adapter.getCount();
        TableRow row = null;

        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (int i = 0; i < length; ++i) {
            // A new row starts when i is a multiple of COLUMNS_COUNT; otherwise the item goes into
            // row i/COLUMNS_COUNT. With COLUMNS_COUNT at 1, every i qualifies, so each item gets
            // its own row.
            if (i % COLUMNS_COUNT == 0) {
                row = (TableRow) inflater.inflate(R.layout.table_row, layout, false);
                layout.addView(row);
            } else {
                row =  (TableRow) layout.getChildAt(i/COLUMNS_COUNT);
            }

            row.addView(adapter.getView(i, null, row));
        }
    }

    public interface ColumnsSupport {

        /**
         * Returns how many table columns the item at the given position spans.
         */
        int getColumnsCount(int position);
    }
}
