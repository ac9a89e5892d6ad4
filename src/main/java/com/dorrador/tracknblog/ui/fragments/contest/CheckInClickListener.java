/*
 * Forwards a view click to a CheckInFragment: kind 0 opens the instructions screen, and any other
 * kind runs the check-in handler, the only branch that receives the clicked view.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.view.View;

public final class CheckInClickListener implements View.OnClickListener {
  public final int kind;
  public final CheckInFragment target;

  public CheckInClickListener(CheckInFragment checkInFragment, int i) {
    this.kind = i;
    this.target = checkInFragment;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        this.target.openInstructionsFragment();
        return;
      default:
        this.target.onCheckInClicked(view);
        return;
    }
  }
}
