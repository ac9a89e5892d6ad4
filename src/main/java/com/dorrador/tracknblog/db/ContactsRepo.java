/*
 * Adds, lists and removes Contact records through a DAO from its own DatabaseHelper, reached only
 * through the single instance that getInstance creates on first use with the application context.
 * Failures never reach callers: add and remove ignore them, and getContacts returns an empty list
 * instead.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsRepo {

    private DatabaseHelper helper;
    private static ContactsRepo instance;

    private ContactsRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public static ContactsRepo getInstance() {
        if (instance == null) {
            instance = new ContactsRepo(App.getContext());
        }
        return instance;
    }

    /**
     * createOrUpdate writes a new row or updates the stored one, so calling this again with the
     * same contact does not add a duplicate.
     */
    public void addContact(Contact contact) {
        try {
            getHelper().getContactDao().createOrUpdate(contact);
        } catch (Exception e) {
        }
    }

    public List<Contact> getContacts() {
        try {
            return getHelper().getContactDao().queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void removeContact(Contact contact) {
        try {
            getHelper().getContactDao().delete(contact);
        } catch (Exception e) {
        }
    }
}
