/*
 * Routes a view click to one of three static ProfileEditFragment handlers, chosen by the selector
 * given at construction. Selector 0 picks the primary handler and 1 the secondary one. Any other
 * value, negatives included, picks the tertiary one, and the clicked view is passed through
 * unchanged.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.view.View;

public final class ProfileEditViewListener implements View.OnClickListener
{
	public final int selector;
	public final ProfileEditFragment fragment;

	public ProfileEditViewListener ( final ProfileEditFragment fragment, final int selector ) {
		this.selector = selector;
		this.fragment = fragment;
	}

	@Override
	public final void onClick ( final View view )
	{
		switch ( this.selector )
		{
			case 0 : ProfileEditFragment.onPrimaryViewClick ( fragment, view );
				break;
			case 1 : ProfileEditFragment.onSecondaryViewClick ( fragment, view );
				break;
			default: ProfileEditFragment.onTertiaryViewClick ( fragment, view );
				break;
		}
	}
}
