package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.social.SocialWidget;

/**
 * A social sharing toggle that changed; null means the settings should be read again.
 */
public class SocialWidgetEvent {
    public final SocialWidget widget;

    public SocialWidgetEvent(SocialWidget widget) {
        this.widget = widget;
    }
}
