/*
 * Routes a view click to one of seven ContestFragment handlers chosen by kind, each given the
 * clicked view; kinds 0 to 5 have their own case, and every other value, negatives included, opens
 * the QR code dialog.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.view.View;

public final class ContestClickListener implements View.OnClickListener {
  public final int kind;
  public final ContestFragment target;

  public ContestClickListener(ContestFragment contestFragment, int i) {
    this.kind = i;
    // The switch has only a default branch, so target is assigned for every kind, as the final
    // field requires.
    switch (i) {
      default:
        this.target = contestFragment;
        return;
    }
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        this.target.doOnTakePhotoClick(view);
        return;
      case 1:
        this.target.doOpenInstructions(view);
        return;
      case 2:
        this.target.doOpenChatTemplates(view);
        return;
      case 3:
        this.target.doOnSwitchTrackerClick(view);
        return;
      case 4:
        this.target.doOpenLeaderboard(view);
        return;
      case 5:
        this.target.doOnConfirmXctrackClick(view);
        return;
      default:
        this.target.doShowQrCodeDialog(view);
        return;
    }
  }
}
