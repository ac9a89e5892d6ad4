/*
 * Persists users and social accounts through its own DatabaseHelper, as a lazily created
 * singleton. save writes a user only when it matches the locally stored user ID or has an email.
 * It then replaces the user row and, when accounts are given, the whole social account table, all
 * inside one SQLite transaction. getUser reads a user by id and attaches every stored social
 * account, not a per-user subset.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.Cadr;
import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.User;

import java.util.ArrayList;
import java.util.List;

public class UserRepo {
    private static UserRepo instance;
    private final DatabaseHelper helper;

    private UserRepo(final Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public static UserRepo getInstance() {
        if (instance == null) {
            instance = new UserRepo(App.getContext());
        }
        return instance;
    }

    /**
     * Deletes one Cadr row; errors are ignored.
     */
    public void delete(final Cadr cadr) {
        try {
            getHelper().getCadrDao().delete(cadr);
        } catch (Exception e) {}
    }

    /**
     * Every row of the social account table; empty on error.
     */
    public List<SocialAccount> getSocialAccounts() {
        try {
            return getHelper().getSocialAccountDao().queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * When no user has this id, queryForId returns null and setSocialAccounts throws, so the error
     * is logged as not found and null is returned.
     */
    public User getUser(final Long userID) {
        synchronized (this) {
            try {
                User user = getHelper().getUserDao().queryForId(userID);
                user.setSocialAccounts(getSocialAccounts());
                return user;
            } catch (Exception e) {
                Log.d("UserRepo", "User not found", e);
            }
            return null;
        }
    }

    public void save(User user) {
        synchronized (this) {
            // One transaction: a failed write brings back the deleted row and the old accounts.
            SQLiteDatabase db = getHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // Other users, such as feed authors without an email, are not written, yet the
                // transaction still commits with no change.
                if (user.getUserId().equals(User.loadUserID()) || !TextUtils.isEmpty(user.getEmail())) {
                    // The old row is deleted before the Country, accounts and user are written, so
                    // a failure in any of those steps rolls the deletion back too.
                    getHelper().getUserDao().deleteById(user.getUserId());
                    if (user.getCountry() != null)
                        getHelper().getCountryDao().createOrUpdate(user.getCountry());
                    if (user.getSocialAccounts() != null)
                        saveSocialAccounts(user.getSocialAccounts());
                    getHelper().getUserDao().createOrUpdate(user);
                    Log.d("User", "saved");
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Replaces the whole table. A null list just clears it. A failed insert keeps the old table;
     * inside save's transaction it rolls back the whole save.
     */
    public void saveSocialAccounts(final List<SocialAccount> accounts) {
        SQLiteDatabase db = getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            getHelper().getSocialAccountDao().deleteBuilder().delete();
            if (accounts != null)
            for (SocialAccount socialAccount : accounts) {
                getHelper().getSocialAccountDao().createOrUpdate(socialAccount);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }
}
