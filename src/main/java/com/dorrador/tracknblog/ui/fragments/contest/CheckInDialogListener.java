/*
 * Forwards a dialog button click to a CheckInFragment: kind 0 goes to its progress-cancel handler,
 * and any other kind goes to the listener in the fragment's successListener field, which is read
 * when the click happens, not when this listener is built.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.content.DialogInterface;

public final class CheckInDialogListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final CheckInFragment target;

  public CheckInDialogListener(CheckInFragment checkInFragment, int i) {
    this.kind = i;
    this.target = checkInFragment;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (this.kind) {
      case 0:
        this.target.onProgressCancelClicked(dialogInterface, i);
        return;
      default:
        this.target.successListener.onClick(dialogInterface, i);
        return;
    }
  }
}
