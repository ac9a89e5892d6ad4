/*
 * getStartIntent builds an explicit intent with no extras. onCreate installs a new
 * SendCoordinatesFragment through FragmentResolver without checking savedInstanceState, so a
 * recreated activity gets a fresh fragment as well.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.main.SendCoordinatesFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

/**
 * Activity hosting the fragment for sending coordinates.
 */
public class CoordinatesActivity extends PageActivity
{


	public static Intent getStartIntent(Context context)
	{
		Intent intent = new Intent(context, CoordinatesActivity.class);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		Fragment fragment = SendCoordinatesFragment.newInstance();
		FragmentResolver.changeFragment(fragment, false, this);
	}
}
