/*
 * Loads the widget selectors for one sport from the local widget repository. It runs as an
 * AndroidX AsyncTaskLoader, so loadInBackground runs off the main thread and the list goes to the
 * loader's callbacks.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.WidgetSelector;

import java.util.List;

public class WidgetsSelectorsLoader extends AsyncTaskLoader<List<WidgetSelector>>{
    public int sportID;
    public WidgetsSelectorsLoader(Context context, int sportID) {
        super(context);
        this.sportID = sportID;
    }

    @Override
    public List<WidgetSelector> loadInBackground() {
        return WidgetRepo.getInstance().getWidgetSelectors(sportID);
    }
}
