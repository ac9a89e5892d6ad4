/*
 * Loads the current sports list from the local SportsRepo on the AsyncTaskLoader background
 * thread; no server request is involved.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.dorrador.tracknblog.db.SportsRepo;
import com.dorrador.tracknblog.models.Sport;

import java.util.List;

public class CurrentSportsLoader extends AsyncTaskLoader<List<Sport>> {
    public CurrentSportsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Sport> loadInBackground() {
        return SportsRepo.getInstance().getCurrentSports();
    }
}
