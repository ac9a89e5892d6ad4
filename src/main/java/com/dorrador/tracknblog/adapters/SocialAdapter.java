/*
 * Builds the rows of a social-account list, one per SocialWidget, each with an icon, a title or
 * account name with avatar, and a switch. The mode given at construction decides two things. It
 * sets whether a widget counts as selected, from its own flag or from the fragment's login state,
 * and which switches stay editable. Switch toggles are forwarded to a listener, and both the
 * listener and the owning fragment are held through weak references. notifyDataSetChanged records
 * whether the first widget is selected, and in DISABLED_MODE that value gates every non-public
 * switch.
 */
package com.dorrador.tracknblog.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.List;

public class SocialAdapter extends BaseAdapter {

    public static final int LOGGED_MODE = 1;
    private static final int SELECTED_MODE = 2;
    public static final int UNCHANGEABLE_MODE = 3;
    public static final int DISABLED_MODE = 4;

    /**
     * Order matters: index 0 is read by notifyDataSetChanged to derive publicSelected.
     */
    private List<SocialWidget> objects;

    public Handler handler;
    public LayoutInflater inflater;
    /**
     * Held weakly; get() is dereferenced directly in isSelect and getView, so the fragment must
     * still exist whenever rows are bound.
     */
    private WeakReference<SocialFragment> fragment;
    private WeakReference<SocialAdapterListener> callback;

    /**
     * Any value other than the four constants makes isSelect return false for every widget and
     * leaves all switches editable.
     */
    private int mode;

    /**
     * Refreshed only in notifyDataSetChanged, so it stays false until that has been called with a
     * non-empty list.
     */
    private boolean publicSelected;

    public SocialAdapter(List<SocialWidget> objects, SocialFragment fragment, SocialAdapterListener callback, int mode) {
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
        // Three modes read the widget's stored flag, while LOGGED_MODE asks the fragment whether
        // the user is logged in for that widget ID.
        switch (mode) {
            case SELECTED_MODE:
            case UNCHANGEABLE_MODE:
            case DISABLED_MODE:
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
        ImageLoader loader = ImageLoader.getInstance();

        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView iconFont = (TextView) view.findViewById(R.id.icon_font);
        ImageView imgUserAvatar = (ImageView) view.findViewById(R.id.img_user_avatar);
        SwitchCompat checkBox = (SwitchCompat) view.findViewById(R.id.checkbox);

        // Public widgets use getIcon as a drawable resource; other widgets use it as a string
        // resource, drawn in the icon font on a round coloured background.
        if (isPublicWidget(widget)) {
            icon.setImageResource(widget.getIcon());
            iconFont.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.GONE);
            iconFont.setText(widget.getIcon());
            iconFont.setTypeface(RetinaIconsFont.getInstance());
            IconsHelper.setRoundBackground(widget.getBackground(), iconFont);
        }

        // Only selected non-public widgets swap the title for the account name and show an avatar;
        // a logged-in widget with ID 5 shows the name, while ID 1 always shows its title.
        if (!isPublicWidget(widget) && isSelect(widget)) {
            txtName.setText(widget.getName(fragment.get().getUser()));
            imgUserAvatar.setVisibility(View.VISIBLE);
            loader.displayImage(widget.getUserPicUrl(fragment.get().getUser()), imgUserAvatar);
        } else
            txtName.setText(widget.getTitle());

        // The state is set before any listener is attached to this freshly inflated switch, so
        // filling it does not fire the callback.
        if (isPublicWidget(widget))
            checkBox.setChecked(widget.isSelected());
        else
            checkBox.setChecked(isSelect(widget));

        // An already-checked non-public switch is locked here so the connection cannot be turned
        // off, while unchecked and public switches stay live.
        if (mode == UNCHANGEABLE_MODE) {
            if (isPublicWidget(widget) || !checkBox.isChecked())
                setCheckBox(checkBox, widget);
            else
                checkBox.setEnabled(false);
        } else if (mode == DISABLED_MODE) {
            // Non-public switches are forced off and locked unless the first widget was selected
            // at the last notifyDataSetChanged.
            if(isPublicWidget(widget)) setCheckBox(checkBox, widget);
            else {
                if(publicSelected) setCheckBox(checkBox, widget);
                else {
                    checkBox.setChecked(false);
                    checkBox.setEnabled(false);
                }
            }
        } else {
            setCheckBox(checkBox, widget);
        }
        return view;
    }

    private void setCheckBox(final SwitchCompat checkBox, final SocialWidget widget) {
        // The listener is dereferenced on every toggle, so it must outlive the rows or be replaced
        // through setCallback.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            callback.get().onSocialWidgetChecked(widget, isChecked);

        });
    }
    @Override
    public void notifyDataSetChanged() {
        // This runs before the base call so that rows rebuilt afterwards see the current state of
        // the first widget; with an empty list, the previous value is kept.
        if(!objects.isEmpty()) publicSelected = objects.get(0).isSelected();
        super.notifyDataSetChanged();
    }

    public void setCallback(SocialAdapterListener callback) {
        this.callback = new WeakReference<>(callback);
    }

    public interface SocialAdapterListener {
        void onSocialWidgetChecked(SocialWidget widget, boolean isChecked);
    }
}
