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
      // Indexes 0 to 2 pick zoomInMap, zoomOutMap and switchImages; every other value, negative or
      // large, falls through to toggleXC.
      switch(this.action) {
         case 0:
            this.fragment.zoomInMap(view);
            return;
         case 1:
            this.fragment.zoomOutMap(view);
            return;
         case 2:
            this.fragment.switchImages();
            return;
         default:
            this.fragment.toggleXC(view);
            return;
      }
   }
}
