/*
 * Password editing screen: places a PasswordEditFragment on creation, and when the EditActivity
 * action is clicked, asks the fragment found by FragmentResolver to change the password.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.user.PasswordEditFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class PasswordEditActivity extends EditActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, PasswordEditActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentResolver.changeFragment(PasswordEditFragment.newInstance(), false, this);
    }

    @Override
    public void onActionClick() {
        Fragment fragment = FragmentResolver.findFragment(this);
        // If the fragment found is missing or of another type, the action click does nothing.
        if (fragment != null && fragment instanceof PasswordEditFragment)
            ((PasswordEditFragment) fragment).changePass();
    }

}
