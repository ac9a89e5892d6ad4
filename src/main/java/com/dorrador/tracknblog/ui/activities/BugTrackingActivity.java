/*
 * Edit screen for bug reports. onCreate installs a BugReportFragment through FragmentResolver, and
 * the action click inherited from EditActivity sends the report only when the fragment
 * FragmentResolver.findFragment returns is a BugReportFragment. Otherwise the click does nothing.
 */
package com.dorrador.tracknblog.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.other.BugReportFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class BugTrackingActivity extends EditActivity {

	@Override
	public void onActionClick()
	{
		Fragment fragment = FragmentResolver.findFragment(this);
		if (fragment != null && fragment instanceof  BugReportFragment)
		{
			BugReportFragment bugReportFragment = (BugReportFragment)fragment;
			bugReportFragment.sendReport();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Fragment bugReportFragment = BugReportFragment.getInstance();
		FragmentResolver.changeFragment(bugReportFragment, false, this);
	}
}
