/*
 * Forwards a dialog button click, with the dialog and button index, to ContestFragment: kind 0
 * runs doSendTaskToXctrack, kind 1 opens location settings, and any other kind opens GPS settings.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.content.DialogInterface;

public final class ContestDialogListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final ContestFragment target;

  public ContestDialogListener(ContestFragment contestFragment, int i) {
    this.kind = i;
    this.target = contestFragment;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (this.kind) {
      case 0:
        this.target.doSendTaskToXctrack(dialogInterface, i);
        return;
      case 1:
        this.target.doOpenLocationSettings(dialogInterface, i);
        return;
      default:
        this.target.doOpenGpsSettings(dialogInterface, i);
        return;
    }
  }
}
