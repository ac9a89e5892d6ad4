/*
 * Binds the base widget to the twitter backend; the track form keeps the track, so setSelected
 * never persists changes, and always starts unselected.
 */
package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.db.models.Track;

/**
 * @class TwitterWidget
 * Виджет авторизации на Twitter
 */
public class TwitterWidget extends SocialWidget {
    public TwitterWidget(int title, int icon, int background, int id) {
        super(title, icon, background, id, "twitter");
    }

    public TwitterWidget(int title, int icon, int background, int id, Track track) {
        super(title, icon, background, id, track, "twitter");
        selected = false;
    }
}
