/*
 * Builds social-account rows like a three-mode list: each SocialWidget gets an icon, a title or
 * connected account name with avatar, and a switch. The mode picks whether selection comes from
 * the widget's own flag or from the owning fragment's login state. In UNCHANGEABLE_MODE it also
 * locks checked non-public switches. Toggles go to a weakly held listener, and the fragment is
 * weakly held too, so both must still exist while rows are bound or toggled.
 */
package com.dorrador.tracknblog.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SocialAdapterLocked extends BaseAdapter {
    public static final int LOGGED_MODE = 1;
    public static final int SELECTED_MODE = 2;
    public static final int UNCHANGEABLE_MODE = 3;

    /**
     * The initial empty list is replaced by the constructor argument.
     */
    public List<SocialWidget> objects = new ArrayList<>();

    public Handler handler;
    public LayoutInflater inflater;
    public ImageLoader imageLoader;
    /**
     * get() is called without a check in isSelect and getView, so the fragment must be alive while
     * the list is shown.
     */
    public WeakReference<SocialFragment> fragment;
    private WeakReference<SocialAdapterListener> callback;

    /**
     * This field is public, so it can be changed after construction; a new value affects only rows
     * bound afterwards.
     */
    public int mode;

    public SocialAdapterLocked(List<SocialWidget> objects, SocialFragment fragment, SocialAdapterListener callback, int mode) {
        this.objects = objects;
        handler = new Handler();
        this.fragment = new WeakReference<>(fragment);
        inflater = LayoutInflater.from(fragment.getActivity());
        this.callback = new WeakReference<>(callback);
        this.mode = mode;
    }

    // Widgets with id 1 and 2 are the public ones
    private boolean isPublicWidget(SocialWidget widget) {
        return widget.getWidgetID() == 1 || widget.getWidgetID() == 2;
    }

    private boolean isSelect(SocialWidget widget) {
        // SELECTED_MODE and UNCHANGEABLE_MODE use the widget's own flag, LOGGED_MODE asks the
        // fragment about this widget ID, and any other value yields false.
        switch (mode) {
            case SELECTED_MODE:
            case UNCHANGEABLE_MODE:
                return widget.isSelected();

            case LOGGED_MODE:
                return fragment.get().isLogged(widget.getWidgetID());
            default:
                return false;
        }
    }


    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SocialWidget widget = (SocialWidget) getItem(position);
        View view = inflater.inflate(R.layout.widget_social_item, parent, false);
        // The shared loader singleton is fetched again on each bind and kept in the field.
        imageLoader = ImageLoader.getInstance();

        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView iconFont = (TextView) view.findViewById(R.id.icon_font);
        ImageView imgUserAvatar = (ImageView) view.findViewById(R.id.img_user_avatar);
        SwitchCompat checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);

        // IDs 1 and 2 take getIcon as a drawable; other IDs take it as a string resource rendered
        // in the icon font on a round background.
        if (isPublicWidget(widget)) {
            icon.setImageResource(widget.getIcon());
            iconFont.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.GONE);
            iconFont.setText(widget.getIcon());
            iconFont.setTypeface(RetinaIconsFont.getInstance());
            IconsHelper.setRoundBackground(widget.getBackground(), iconFont);
        }

        // A selected non-public widget shows the account name and avatar for the fragment's user,
        // while every other widget shows its title.
        if (!isPublicWidget(widget) && isSelect(widget)) {
            txtName.setText(widget.getName(fragment.get().getUser()));
            imgUserAvatar.setVisibility(View.VISIBLE);
            imageLoader.displayImage(widget.getUserPicUrl(fragment.get().getUser()), imgUserAvatar);
        } else
            txtName.setText(widget.getTitle());

        // The switch is filled before any listener is attached, so setting it here never reaches
        // the callback.
        if (isPublicWidget(widget))
            checkBox.setChecked(widget.isSelected());
        else
            checkBox.setChecked(isSelect(widget));

        // Checked non-public switches are disabled in this mode, so an existing connection cannot
        // be undone from this list; every other switch reports toggles.
        if (mode == UNCHANGEABLE_MODE) {
            if (isPublicWidget(widget) || !checkBox.isChecked())
                setCheckBox(checkBox, widget);
            else
                checkBox.setEnabled(false);
        } else
            setCheckBox(checkBox, widget);

        return view;
    }

    private void setCheckBox(final SwitchCompat checkBox, final SocialWidget widget) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The callback is resolved on each toggle; a replacement set through setCallback
                // takes effect for rows already shown.
                callback.get().onSocialWidgetChecked(widget, isChecked);

            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setCallback(SocialAdapterListener callback) {
        this.callback = new WeakReference<>(callback);
    }

    public interface SocialAdapterListener {
        void onSocialWidgetChecked(SocialWidget widget, boolean isChecked);
    }
}
