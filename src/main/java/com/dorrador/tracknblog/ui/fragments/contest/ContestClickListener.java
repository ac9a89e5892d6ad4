package com.dorrador.tracknblog.ui.fragments.contest;

import android.view.View;

public final class ContestClickListener implements View.OnClickListener {
  public final int kind;
  public final ContestFragment target;

  /**
   * The switch has only a default branch, so target is assigned for every kind, and kind is stored
   * unchanged.
   */
  public ContestClickListener(ContestFragment contestFragment, int i) {
    this.kind = i;
    switch (i) {
      default:
        this.target = contestFragment;
        return;
    }
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    // Kinds 0–5 have their own cases. Kind 6 and any other value, negatives included, show the QR
    // code dialog.
    switch (this.kind) {
      case 0:
        ContestFragment.onTakePhotoClick(this.target, view);
        return;
      case 1:
        ContestFragment.openInstructions(this.target, view);
        return;
      case 2:
        ContestFragment.openChatTemplates(this.target, view);
        return;
      case 3:
        ContestFragment.onSwitchTrackerClick(this.target, view);
        return;
      case 4:
        ContestFragment.openLeaderboard(this.target, view);
        return;
      case 5:
        ContestFragment.onConfirmXctrackClick(this.target, view);
        return;
      default:
        ContestFragment.showQrCodeDialog(this.target, view);
        return;
    }
  }
}
