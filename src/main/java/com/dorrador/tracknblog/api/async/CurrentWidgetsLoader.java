/*
 * Loads the selected widgets for one sport ID on the AsyncTaskLoader background thread.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dorrador.tracknblog.widget.Widget;

import java.util.List;

public class CurrentWidgetsLoader extends AsyncTaskLoader<List<Widget>> {
    public int sportID;

    /**
     * The category argument is stored as the sport ID that selects the widgets.
     */
    public CurrentWidgetsLoader(Context context, int category) {
        super(context);
        this.sportID = category;
    }

    @Override
    public List<Widget> loadInBackground() {
        return Widget.getSelectedWidgets(sportID);
    }
}
