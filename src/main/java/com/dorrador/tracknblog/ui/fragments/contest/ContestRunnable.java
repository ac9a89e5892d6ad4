/*
 * Runs one of two ContestFragment actions: kind 0 refreshes the task info, and any other kind
 * resets the icons to inactive.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

public final class ContestRunnable implements Runnable {
  public final int kind;
  public final ContestFragment target;

  public ContestRunnable(ContestFragment contestFragment, int i) {
    this.kind = i;
    this.target = contestFragment;
  }

  @Override // java.lang.Runnable
  public final void run() {
    switch (this.kind) {
      case 0:
        this.target.doRefreshTaskInfo();
        return;
      default:
        this.target.doResetIconsInactive();
        return;
    }
  }
}
