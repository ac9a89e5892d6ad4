/*
 * Binds the base widget to the facebook backend; with a track, the starting selection comes from
 * track.isShared(), replacing the base's private-mode value.
 */
package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.db.models.Track;

/**
 * @class FacebookWidget
 * Виджет авторизации на Facebook
 */
public class FacebookWidget extends SocialWidget {
    public FacebookWidget(int title, int icon, int background, int id) {
        super(title, icon, background, id, "facebook");
    }

    public FacebookWidget(int title, int icon, int background, int id, Track track) {
        super(title, icon, background, id, track, "facebook");
        selected = track.isShared();
    }
}
