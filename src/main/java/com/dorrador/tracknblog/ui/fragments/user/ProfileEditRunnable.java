/*
 * Runs one of two static ProfileEditFragment tasks, chosen by the selector fixed at construction.
 * Selector 0 runs the primary task, and any other value runs the secondary one.
 */
package com.dorrador.tracknblog.ui.fragments.user;

public final class ProfileEditRunnable implements Runnable
{
	public final int selector;
	public final ProfileEditFragment fragment;

	public ProfileEditRunnable ( final ProfileEditFragment fragment, final int selector ) {
		this.selector = selector;
		this.fragment = fragment;
	}

	@Override
	public final void run ()
	{
		switch ( selector )
		{
			case 0 : ProfileEditFragment.runPrimaryTask ( fragment );
				break;
			default: ProfileEditFragment.runSecondaryTask ( fragment );
				break;
		}
	}
}
