/*
 * Routes a dialog click to one of two static handlers on ProfileEditFragment, chosen by the
 * selector fixed at construction. Selector 0 picks the primary handler, and every other value,
 * including negatives, picks the secondary one.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.content.DialogInterface;

public final class ProfileEditDialogListener implements DialogInterface.OnClickListener
{
	public final int selector;
	public final ProfileEditFragment fragment;

	public ProfileEditDialogListener ( final ProfileEditFragment fragment, final int selector ) {
		this.selector = selector;
		this.fragment = fragment;
	}

	@Override
	public final void onClick ( final DialogInterface dialog, final int which )
	{
		// The field chooses the handler. The clicked item is only forwarded.
		switch ( this.selector )
		{
			case 0 : ProfileEditFragment.onPrimaryDialogClick ( fragment, dialog, which );
				break;
			default: ProfileEditFragment.onSecondaryDialogClick ( fragment, dialog, which );
				break;
		}
	}
}
