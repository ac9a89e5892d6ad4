/*
 * Holds a share target's display resources, backend key and selected flag. Without a track, the
 * flag comes from shared preferences keyed by widget ID and is forced off when the current user
 * has no account on the backend; setSelected saves it back. With a track, the flag starts from the
 * track's privacy and setSelected never saves it. A null backend marks the public widget.
 */
package com.dorrador.tracknblog.social;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.SocialAccount;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;

/**
 * @class SocialWidget
 * Виджет авторизации в соцсетях
 */
public class SocialWidget {
    private String backend;
    private int title;
    private int icon;
    private int background;
    private int widgetID;
    public boolean selected;
    public boolean global = true;

    private Track track;

    private boolean autoSave = true;

    public SocialWidget(int title, int icon, int background, int id, String backend) {
        this.title = title;
        this.icon = icon;
        this.background = background;
        widgetID = id;
        this.backend = backend;
        // getSelected reads widgetID and backend, so both must be assigned before this call.
        this.selected = getSelected();
    }

    public SocialWidget(int title, int icon, int background, int id, Track track, String backend) {
        this.title = title;
        this.icon = icon;
        this.background = background;
        widgetID = id;
        this.track = track;
        this.backend = backend;
        // The public widget is on when the track is not private; subclass constructors may
        // overwrite this right after.
        this.selected = !track.getPrivateMode();
    }

    public int getBackground() {
        return background;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * @returns Имя в соцсети
     */
    public String getName(User user) {
        // Expects isLogged(user) to be true, since the account from getSocial is used without a
        // check.
        if (backend != null) {
            return user.getSocial(backend).getName();
        }

        return null;
    }

    /**
     * @returns Видимость блока
     */
    public boolean getSelected() {
        UserRepo repo = UserRepo.getInstance();
        User user = repo.getUser(User.loadUserID());

        boolean logged = false;
        if (user != null) {
            logged = isLogged(user);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        // Defaults to true when nothing has been saved yet for this widget ID.
        boolean isChecked = settings.getBoolean("social_widget_" + widgetID, true);

        // A saved true is overridden for a backend the user hasn't linked; the stored preference
        // itself stays unchanged.
        if (isChecked && !logged && backend != null) {
            isChecked = false;
        }

        selected = isChecked;

        return isChecked;
    }

    public int getTitle() {
        return title;
    }

    /**
     * @returns Url аватара
     */
    public String getUserPicUrl(User user) {
        if (backend != null) {
			SocialAccount social = user.getSocial(backend);
			if (backend == "twitter")
				return social.getAvatarUrl().replace("http://", "https://");
            return social.getAvatarUrl();
        }
        return null;
    }

    public int getWidgetID() {
        return widgetID;
    }

    /**
     * @param user Пользователь
     * @returns Авторизован ли пользователь в соцсети
     */
    public boolean isLogged(User user) {
        // False for the public widget, whose backend is null.
        return backend != null && user.getSocial(backend) != null;
    }

    /**
     * @returns Видимость блока
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Сохранить состояние
     */
    public void saveInstance() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("social_widget_" + widgetID, selected);
        editor.apply();
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setIcon(int icon) {

        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;

        // Only widgets built without a track and with autoSave on persist the change;
        // setAutoSave(false) lets a caller toggle the flag in memory only.
        if (track == null && autoSave) {
            saveInstance();
        }
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }
}
