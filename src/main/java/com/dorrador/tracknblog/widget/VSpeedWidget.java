/*
 * Displays vertical speed from the latest location event with one decimal, followed by a suffix
 * string from resources. Location events only store the location. The base class timer calls
 * calculateValue to rebuild currentValue and value, which show 0.0 until a location arrives.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class VSpeedWidget extends Widget {

  private static final String NAME = App.getContext().getString(R.string.widget_vario);
  private static final String END_STRING = App.getContext().getString(R.string.suffix_mps);
  private static final int COLOR = R.color.widget_vario;
  private transient @Ignore LocationWithSpeed location;
  public String currentValue;

  public VSpeedWidget() {
    super(NAME, Widget.WIDGET_V_SPEED, "&#58897;", COLOR);
    calculateValue();
  }

  @Override public void calculateValue() {
    super.calculateValue();
    // Reading the field once means a location set from the bus between the null check and the use
    // can't change which object is read.
    LocationWithSpeed location = this.location;
    // The raw value is divided by ten, so 25 becomes "2.5" and -7 becomes "-0.7". The default
    // locale chooses the decimal separator.
    currentValue = location != null ? String.format(Locale.getDefault(), "%.1f", (double) location.getVSpeed() / 10.0)
        : String.format(Locale.getDefault(), "%.1f", (float) 0.0);
    value = currentValue + END_STRING;
  }

  @Override public Object getRealValue() {
    // The suffix is treated as a regular expression and every match is removed, leaving the
    // formatted number.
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
