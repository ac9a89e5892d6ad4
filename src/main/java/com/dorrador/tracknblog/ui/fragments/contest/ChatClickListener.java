/*
 * Forwards a button click to a ChatFragment: kind 0 sends the message, and any other kind, with no
 * range check, starts locating; the clicked view is not used.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.view.View;

public final class ChatClickListener implements View.OnClickListener {
  public final int kind;
  public final ChatFragment target;

  public ChatClickListener(ChatFragment chatFragment, int i) {
    this.kind = i;
    this.target = chatFragment;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        this.target.sendMessage();
        return;
      default:
        this.target.startLocating();
        return;
    }
  }
}
