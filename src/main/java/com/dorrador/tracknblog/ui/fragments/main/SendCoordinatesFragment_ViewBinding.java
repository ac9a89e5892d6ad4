/*
 * Binds SendCoordinatesFragment's view fields to views in its inflated layout, and clears them
 * again. The constructor looks up each id in source and assigns the result to the matching target
 * field. unbind nulls every field and the stored target, so the binding can be cleared only once.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrador.tracknblog.R;
import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SendCoordinatesFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as already released.
   */
  private SendCoordinatesFragment target;

  @UiThread
  public SendCoordinatesFragment_ViewBinding(SendCoordinatesFragment target, View source) {
    this.target = target;

    target.txtLocationType = Utils.findRequiredViewAsType(source, R.id.txt_location_type, "field 'txtLocationType'", TextView.class);
    target.txtCoordinates = Utils.findRequiredViewAsType(source, R.id.txt_coordinates, "field 'txtCoordinates'", TextView.class);
    target.txtAccuracy = Utils.findRequiredViewAsType(source, R.id.txt_accuracy, "field 'txtAccuracy'", TextView.class);
    target.txtLink = Utils.findRequiredViewAsType(source, R.id.txt_link, "field 'txtLink'", TextView.class);
    target.txt_message = Utils.findRequiredViewAsType(source, R.id.txt_message, "field 'txt_message'", TextView.class);
    target.imgLink = Utils.findRequiredViewAsType(source, R.id.img_link, "field 'imgLink'", ImageView.class);
    target.fabSend = Utils.findRequiredViewAsType(source, R.id.fab_send, "field 'fabSend'", FloatingActionButton.class);
    target.fabLocation = Utils.findRequiredViewAsType(source, R.id.fab_location, "field 'fabLocation'", FloatingActionButton.class);
    target.fabText = Utils.findRequiredViewAsType(source, R.id.fab_text, "field 'fabText'", FloatingActionButton.class);
    // Separator and block fields are plain View, so no type check is needed.
    target.linkSeparator = Utils.findRequiredView(source, R.id.line_link_separator, "field 'linkSeparator'");
    target.msgSeparator = Utils.findRequiredView(source, R.id.line_msg_separator, "field 'msgSeparator'");
    target.blockProgress = Utils.findRequiredView(source, R.id.block_progress, "field 'blockProgress'");
    target.blockInfo = Utils.findRequiredView(source, R.id.block_info, "field 'blockInfo'");
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendCoordinatesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call fails at the check above instead of
    // nulling twice.
    this.target = null;

    target.txtLocationType = null;
    target.txtCoordinates = null;
    target.txtAccuracy = null;
    target.txtLink = null;
    target.txt_message = null;
    target.imgLink = null;
    target.fabSend = null;
    target.fabLocation = null;
    target.fabText = null;
    target.linkSeparator = null;
    target.msgSeparator = null;
    target.blockProgress = null;
    target.blockInfo = null;
    target.mapView = null;
  }
}
