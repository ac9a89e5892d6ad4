/*
 * Binds the base widget to the google-plus backend; the track form calls the preference-reading
 * constructor, keeps no track, and then forces selection off.
 */
package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.db.models.Track;

/**
 * @class GoogleWidget
 * Виджет авторизации на GooglePlus
 */
public class GoogleWidget extends SocialWidget {
    public GoogleWidget(int title, int icon, int background, int id) {
        super(title, icon, background, id, "google-plus");
    }

    public GoogleWidget(int title, int icon, int background, int id, Track track) {
        super(title, icon, background, id, "google-plus");
        selected = false;
    }
}
