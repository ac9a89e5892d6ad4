/*
 * Profile editing screen: places a ProfileEditFragment on creation, and when the EditActivity
 * action is clicked, asks the fragment found by FragmentResolver to save the profile changes.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.user.ProfileEditFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class ProfileEditActivity extends EditActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ProfileEditActivity.class);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentResolver.changeFragment(ProfileEditFragment.newInstance(), false, this);
    }

    @Override
    public void onActionClick() {
        Fragment fragment = FragmentResolver.findFragment(this);
        // If the fragment found is missing or of another type, the action click does nothing.
        if (fragment != null && fragment instanceof ProfileEditFragment)
            ((ProfileEditFragment) fragment).changeProfile();
    }

}
