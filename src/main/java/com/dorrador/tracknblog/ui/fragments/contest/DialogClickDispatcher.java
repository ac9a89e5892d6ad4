/*
 * Lets one object serve as the dialog button listener for seven owner types, keeping the owner and
 * a kind number fixed by the constructor. onClick casts the owner back by kind and forwards the
 * dialog and button index. Kind 1 is the exception: it dismisses the dialog itself and passes only
 * false to the callback. Kinds 4 and 6 go through public static helpers on their fragments rather
 * than instance methods.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.content.DialogInterface;

import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackImagesFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackShareFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.ui.fragments.user.PasswordEditFragment;

// Routes dialog clicks to the owner's handler, selected by kind.
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
  /**
   * Set only by the constructors, from 0 to 6, one value per owner type.
   */
  public final int kind;
  /**
   * Object so any of the seven owner types fits; each branch casts it back.
   */
  public final Object target;

  public DialogClickDispatcher(ChatFragment chatFragment) {
    this.kind = 0;
    this.target = chatFragment;
  }

  /**
   * The target is the callback object: the click dismisses the privacy dialog and calls it with
   * false, as SocialLoginFragment's accept button does.
   */
  public DialogClickDispatcher(SocialLoginFragment.SocialCallback socialCallback) {
    this.kind = 1;
    this.target = socialCallback;
  }

  public DialogClickDispatcher(LeftMenuFragment leftMenuFragment) {
    this.kind = 2;
    this.target = leftMenuFragment;
  }

  public DialogClickDispatcher(TrackImagesFragment trackImagesFragment) {
    this.kind = 3;
    this.target = trackImagesFragment;
  }

  public DialogClickDispatcher(TrackShareFragment trackShareFragment) {
    this.kind = 4;
    this.target = trackShareFragment;
  }

  public DialogClickDispatcher(TrainingDoneFragment trainingDoneFragment) {
    this.kind = 5;
    this.target = trainingDoneFragment;
  }

  public DialogClickDispatcher(PasswordEditFragment passwordEditFragment) {
    this.kind = 6;
    this.target = passwordEditFragment;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    // Only kind 1 does not pass on the dialog and button index i.
    switch (this.kind) {
      case 0:
        ((ChatFragment) this.target).onLocationCancelClick(dialogInterface, i);
        return;
      case 1:
        dialogInterface.dismiss();
        ((SocialLoginFragment.SocialCallback) this.target).call(false);
        return;
      case 2:
        ((LeftMenuFragment) this.target).confirmLogout(dialogInterface, i);
        return;
      case 3:
        ((TrackImagesFragment) this.target).handleCaptureChoice(dialogInterface, i);
        return;
      case 4:
        TrackShareFragment.onPublicConfirmClicked((TrackShareFragment) this.target, dialogInterface, i);
        return;
      case 5:
        ((TrainingDoneFragment) this.target).onCaptureChoice(dialogInterface, i);
        return;
      // Kind 6, set by the PasswordEditFragment constructor, is served by this default branch.
      default:
        PasswordEditFragment.dismissAndExit((PasswordEditFragment) this.target, dialogInterface, i);
        return;
    }
  }
}
