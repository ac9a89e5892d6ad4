/*
 * Displays the latest location's altitude as a whole number, followed by an empty suffix. Location
 * events only store the location. The base class timer calls calculateValue, which turns that
 * location into currentValue and value, and shows 0 until a location arrives.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class RunsWidget extends Widget {

  private static final String NAME = App.getContext().getString(R.string.widget_runs);
  private static final String END_STRING = "";
  private static final int COLOR = R.color.widget_asl;
  /**
   * Transient, so a new or restored widget shows 0 until the next location event.
   */
  private transient @Ignore LocationWithSpeed location;
  public String currentValue;

  public RunsWidget() {
    super(NAME, Widget.WIDGET_RUNS, "&#58903;", COLOR);
    calculateValue();
  }

  @Override public void calculateValue() {
    super.calculateValue();
    // Reading the field once means a location set from the bus between the null check and the use
    // can't change which object is read.
    LocationWithSpeed location = this.location;
    // The (int) cast truncates toward zero, so 123.9 shows as "123".
    currentValue = location != null ? String.valueOf((int) location.getAltitude()) : String.valueOf(0);
    value = currentValue + END_STRING;
  }

  @Override public Object getRealValue() {
    return value.replaceAll(END_STRING, "");
  }

  @Override public SpannableString getSpannableValue() {
    return getSpannable(currentValue, END_STRING);
  }

  @Subscribe public void onLocationChangedEvent(LocationEvent event) {
    setLocation(event.location);
  }

  public void setLocation(LocationWithSpeed location) {
    this.location = location;
  }
}
