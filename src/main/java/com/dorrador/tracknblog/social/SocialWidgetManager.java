/*
 * Keeps a shared map of five preference-backed widgets keyed by the ID constants, and builds the
 * widget lists a screen shows. The map is filled at class load and rebuilt by update(), which each
 * ID-based list method calls first, so they see current preferences and login; widgets returned
 * earlier are then no longer map entries. getWidgets(Track) bypasses the map and builds fresh
 * track-bound widgets. Map access is synchronized on the map itself.
 */
package com.dorrador.tracknblog.social;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  @class SocialWidgetManager
 *  Менеджер виджетов аутентификации в соцсетях
 */
public class SocialWidgetManager {
    /**
     * PUBLIC_WIDGET_AFTER also serves as the ID of the track-bound public widget.
     */
    public final static int PUBLIC_WIDGET_AFTER  = 1;
    public final static int PUBLIC_WIDGET_BEFORE = 2;

    public final static int FACEBOOK_WIDGET      = 3;
	public final static int TWITTER_WIDGET       = 5;
    public final static int GOOGLE_WIDGET        = 6;
    /**
     * VK_WIDGET has no entry put by update, so getWidgetByID returns null for it.
     */
    public final static int VK_WIDGET            = 4;

    private final static Map<Integer, SocialWidget> widgets = new HashMap<Integer, SocialWidget>();

    static {
        // Fills the map once when the class is first used, running the widgets' preference and
        // user lookups at that moment.
        update();
    }

    private SocialWidgetManager() {
    }

    /**
     * @param id фильтр по ID
     * @returns {@link SocialWidget}
     */
    public static SocialWidget getWidgetByID(int id) {
        synchronized (widgets) {
            return widgets.get(id);
        }
    }

    /**
     * Создает список виджетов соцсетей для трека
     * Если Public-виджет выключен, добавляются только выбранные виджеты
     *
     * @returns {@link List} из {@link SocialWidget}
     */
    public static List<SocialWidget> getWidgets(Track track) {
        List<SocialWidget> list = new ArrayList<SocialWidget>();

        SocialWidget widgetPublic = new SocialWidget(R.string.widget_public,   R.drawable.logo_wg, 0, PUBLIC_WIDGET_AFTER, track, null);
        list.add(widgetPublic);

        SocialWidget widgetFacebook = new FacebookWidget(R.string.widget_facebook, R.string.font_facebook, R.color.facebook, FACEBOOK_WIDGET, track);
        SocialWidget widgetTwitter  = new TwitterWidget (R.string.widget_twitter,  R.string.font_twitter,  R.color.twitter,  TWITTER_WIDGET,  track);
        // Twitter and Google track widgets always start unselected, while Facebook follows
        // track.isShared().
        SocialWidget widgetGoogle   = new GoogleWidget(R.string.widget_google, R.string.font_google, R.color.google_plus, GOOGLE_WIDGET, track);

        // For a private track only selected targets are listed, so this adds at most Facebook; a
        // public track lists all three after the public widget.
        if (!widgetPublic.isSelected()) {
            if (widgetFacebook.isSelected()) {
                list.add(widgetFacebook);
            }

            if (widgetTwitter.isSelected()) {
                list.add(widgetTwitter);
            }

            if (widgetGoogle.isSelected()) {
                list.add(widgetGoogle);
            }
		} else {
            list.add(widgetFacebook);
            list.add(widgetTwitter);
            list.add(widgetGoogle);
		}

        return list;
    }

    /**
     * Создает список виджетов соцсетей
     * @param id ID виджета
     * @param isTrack Автосохранение состояния виджетов
     *
     * @returns {@link List} из {@link SocialWidget}
     */
    public static List<SocialWidget> getWidgets(int id, boolean isTrack) {
        // Rebuilding first makes each widget re-read its saved flag and the user's login.
        update();

        List<SocialWidget> list = new ArrayList<SocialWidget>();

        // id must be one of the keys put by update, since the result is used without a null check.
        SocialWidget widget = getWidgetByID(id);
        list.add(widget);

		// Twitter is offered only while the given widget is on; otherwise the single widget keeps
		// its default autoSave of true.
		if (widget.isSelected()) {
            list.add (getWidgetByID(TWITTER_WIDGET));

            for (SocialWidget wg : list) {
                wg.setAutoSave(isTrack);
            }
        }

        return list;
    }

    /**
     * Создает список виджетов соцсетей
     * @param id ID виджета
     * @param isTrack Автосохранение состояния виджетов
     *
     * @returns {@link List} из {@link SocialWidget}
     */
    public static List<SocialWidget> getWidgetsDisabled(int id, boolean isTrack) {
        update();

        List<SocialWidget> list = new ArrayList<SocialWidget>();

        SocialWidget widget = getWidgetByID(id);
        list.add(widget);
        // Unlike getWidgets(int, boolean), Twitter is added and autoSave is set whatever the given
        // widget's state.
        list.add (getWidgetByID(TWITTER_WIDGET));

        for (SocialWidget wg : list) {
            wg.setAutoSave(isTrack);
        }

        return list;
    }

    /**
     * Создает список виджетов соцсетей без Public-виджета
     *
     * @returns {@link List} из {@link SocialWidget}
     */
    public static List<SocialWidget> getWidgetsNoPublic() {
        update();

        List<SocialWidget> list = new ArrayList<SocialWidget>();

        list.add (getWidgetByID(FACEBOOK_WIDGET));
        list.add (getWidgetByID(TWITTER_WIDGET));
        list.add (getWidgetByID(GOOGLE_WIDGET));

        return list;
    }

    public static void update() {
        synchronized (widgets) {
            // Clearing and refilling inside one lock means a concurrent getWidgetByID never sees a
            // half-built map.
            widgets.clear();

            widgets.put(PUBLIC_WIDGET_BEFORE, new SocialWidget(R.string.widget_public_before, R.drawable.logo_wg, 0, PUBLIC_WIDGET_BEFORE, null));
			widgets.put(PUBLIC_WIDGET_AFTER,  new SocialWidget(R.string.widget_public,        R.drawable.logo_wg, 0, PUBLIC_WIDGET_AFTER, null));
            widgets.put(FACEBOOK_WIDGET,  new FacebookWidget(R.string.widget_facebook, R.string.font_facebook, R.color.facebook, FACEBOOK_WIDGET));
            widgets.put(TWITTER_WIDGET,   new TwitterWidget (R.string.widget_twitter,  R.string.font_twitter,  R.color.twitter,  TWITTER_WIDGET));
            widgets.put(GOOGLE_WIDGET,    new GoogleWidget(R.string.widget_google, R.string.font_google, R.color.google_plus, GOOGLE_WIDGET));
        }
    }
}
