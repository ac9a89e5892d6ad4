package com.dorrador.tracknblog.ui.fragments.track;

import android.view.View;

// Routes clicks to the TrackShareFragment handler chosen by the action index.
public final class TrackShareClickListener implements View.OnClickListener {
   public final TrackShareFragment fragment;
   public final int action;

   /**
    * The action is fixed per instance, so each button needs its own listener.
    */
   public TrackShareClickListener(TrackShareFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Indexes 0 to 3 share to Facebook, Twitter, Google+ and any app; any other value, negatives
      // included, reaches the Facebook login.
      switch(this.action) {
         case 0:
            TrackShareFragment.shareFacebookClicked(this.fragment, view);
            return;
         case 1:
            TrackShareFragment.shareTwitterClicked(this.fragment, view);
            return;
         case 2:
            TrackShareFragment.shareGooglePlusClicked(this.fragment, view);
            return;
         case 3:
            TrackShareFragment.shareOtherClicked(this.fragment, view);
            return;
         default:
            TrackShareFragment.facebookLogInClicked(this.fragment, view);
            return;
      }
   }
}
