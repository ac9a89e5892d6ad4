/*
 * Base activity that turns a toolbar into a custom action bar, fills a row of icon-font buttons
 * from a Menu, and offers title setters and a progress dialog. setActionBar() must run after a
 * content view holding R.id.toolbar is set: it fills the btnBack, blockMenu, btnLeft and txtTitle
 * fields, and setMenu and the setTitle overloads depend on them. Until then the titles are skipped
 * and menu buttons are inflated but not attached. The search button opens a SearchFragment, and
 * every other button is forwarded to the fragment that FragmentResolver.findFragmentTree returns.
 * onRequestComplete does nothing here, so subclasses that start requests override it.
 */
package com.dorrador.tracknblog.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.ui.fragments.main.SearchFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;

public class BaseActivity extends AppCompatActivity implements AsyncRequestExecutor.RequestListener {

    public View btnBack;
    public LinearLayout blockMenu;

    public TextView txtTitle;

    public TextView btnLeft;

    public ProgressDialog prDialog;

    /**
     * Package-private hook that every non-search button's click goes through; subclasses in this
     * package can override it to intercept a click before it reaches the fragment.
     */
    void onActionButtonClick(MenuItem item, View view) {
        onMenuItemClick(item);
    }

    private void onMenuItemClick(MenuItem item) {
        // When no fragment is returned, the click is dropped.
        Fragment f = FragmentResolver.findFragmentTree(this);
        if (f != null)
            f.onOptionsItemSelected(item);
    }

    public void clearMenu() {
        if (blockMenu != null) {
            blockMenu.removeAllViews();
        }
    }

    /**
     * showProgressDialog overwrites prDialog, so only the most recently shown dialog can be
     * dismissed through this method.
     */
    public void closeProgressDialog() {
        if (prDialog != null) {
            prDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setActionBar(R.layout.action_bar_default);
    }

    /**
     * Removes the previous buttons, then builds one button per item, using the icon font with the
     * item's title as its glyph, and binds it as the item's action view. Disabled items still get
     * a view but it is GONE: a menu of three items whose second is disabled adds three views with
     * the middle one hidden.
     */
    public void setMenu(Menu menu) {
        clearMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            View view = LayoutInflater.from(this).inflate(R.layout.action_button, blockMenu, false);
            TextView btn = (TextView) view.findViewById(R.id.btn_action);
            btn.setTypeface(RetinaIconsFont.getInstance());
            btn.setText(item.getTitle());
            if (!item.isEnabled())
                view.setVisibility(View.GONE);
            item.setActionView(view);

            if (blockMenu != null)
                blockMenu.addView(view);
            // If the menu has no action_search item, findItem returns null and equals is false, so
            // every button takes the else branch.
            if (item.equals(menu.findItem(R.id.action_search)))
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click builds a new SearchFragment and passes true to
                        // changeFragment, where the activities below pass false when installing
                        // their first fragment.
                        Fragment searchFragment = new SearchFragment();
                        FragmentResolver.changeFragment(searchFragment, true, BaseActivity.this);

                    }
                });
            else {
                view.setOnClickListener(v -> onActionButtonClick(item, v));
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (txtTitle != null)
            txtTitle.setText(titleId);
    }

    public void showProgressDialog() {
        prDialog = ViewUtils.showProgressDialog(this, R.string.please_wait);
    }

    public void setTitle(SpannableString spannableString) {
        if (txtTitle != null)
            txtTitle.setText(spannableString);
    }

    /**
     * Needs setSupportActionBar to have run first, or getSupportActionBar returns null. The layout
     * is inflated and installed with MATCH_PARENT params, and its views are then looked up through
     * the activity. btn_left is dereferenced at once, so the layout must contain it; the other ids
     * may be missing and leave their fields null.
     */
    public void setActionBar(int layout) {
        ActionBar bar = getSupportActionBar();
        bar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.white_round));
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg));
        bar.setIcon(null);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(layout);

        View v = getLayoutInflater().inflate(layout, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        bar.setCustomView(v, lp);

        btnBack = findViewById(R.id.btn_back);
        blockMenu = (LinearLayout) findViewById(R.id.block_actions);

        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnLeft.setTypeface(RetinaIconsFont.getInstance());
        btnLeft.setText(getString(R.string.font_menu_settings));

        txtTitle = (TextView) findViewById(R.id.action_bar_title);
    }

    public void setTitle(String title) {
        if (txtTitle != null)
            txtTitle.setText(title);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // override in subclasses
    }

}
