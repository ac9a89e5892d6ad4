/*
 * `getStartIntent` copies the given arguments bundle into the intent's extras, and onCreate hands
 * those extras back to UserFragment, which becomes the page's content.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

/**
 * Shows a user's profile page. The extras are UserFragment's arguments (UserFragment.getBundle).
 */
public class UserActivity extends PageActivity {

    public static Intent getStartIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is null when the activity is started without extras, so an empty Bundle is
        // passed instead of null.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        FragmentResolver.changeFragment(UserFragment.getInstance(args), false, this);
    }
}
