/*
 * Stores, lists and deletes Cadr records through a DAO from its own DatabaseHelper, reached only
 * through the single instance from getInstance. Errors never reach callers: delete drops them
 * silently, getAll turns them into an empty list, and save logs them at debug level and returns
 * normally.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.Cadr;

import java.util.ArrayList;
import java.util.List;

public class CadrRepo {

    private DatabaseHelper helper;
    private static CadrRepo instance;

    private CadrRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public static CadrRepo getInstance() {
        if (instance == null) {
            // Built on the first call with the application context from App, then reused by every
            // later call.
            instance = new CadrRepo(App.getContext());
        }
        return instance;
    }

    public void delete(Cadr cadr) {
        try {
            getHelper().getCadrDao().delete(cadr);
        } catch (Exception e) {
        }
    }

    public List<Cadr> getAll() {
        try {
            return getHelper().getCadrDao().queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void save(Cadr cadr) {
        try {
            getHelper().getCadrDao().createOrUpdate(cadr);
        } catch (Exception e) {
            Log.d("CadrRepo", "error saving", e);
        }
    }
}
