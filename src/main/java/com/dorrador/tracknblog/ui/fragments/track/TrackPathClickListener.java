package com.dorrador.tracknblog.ui.fragments.track;

import android.view.View;

// Routes clicks to the TrackPathFragment handler chosen by the action index.
public final class TrackPathClickListener implements View.OnClickListener {
   public final TrackPathFragment fragment;
   public final int action;

   /**
    * The action is final, so one instance always routes to the same handler.
    */
   public TrackPathClickListener(TrackPathFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Indexes 0 to 2 pick zoomIt, zoomOut and setImages; every other value, negative or large,
      // falls through to calculateXC.
      switch(this.action) {
         case 0:
            TrackPathFragment.zoomIt(this.fragment, view);
            return;
         case 1:
            TrackPathFragment.zoomOut(this.fragment, view);
            return;
         case 2:
            TrackPathFragment.setImages(this.fragment, view);
            return;
         default:
            TrackPathFragment.calculateXC(this.fragment, view);
            return;
      }
   }
}
