/*
 * Base for display widgets, plus the static tables and helpers that decide which widgets each
 * sport offers and how their state is kept. Sport ids map to lists of widget ids; fillDB seeds the
 * repository from them, and getWidgetsForIDs turns ids into subclass instances. State is saved per
 * class simple name, either to a preferences file tagged with a track id or to a Bundle, and
 * restored by matching those names. startWidget starts a timer whose task recalculates, saves at
 * most every 20 seconds and posts a WidgetEvent on the main thread, and puts the widget on the
 * bus; stopWidget undoes both.
 */
package com.dorrador.tracknblog.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.WidgetEvent;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.utils.Ignore;
import com.dorrador.tracknblog.utils.TempSaver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Serializable so saveWidgetsToBundle can store widgets whole; transient fields such as the timer
 * come back at their defaults.
 */
public abstract class Widget implements Serializable {
  /**
   * These ids are stored in the repository, in Bundles and in selection lists, and
   * getWidgetsForIDs switches on them to pick the subclass.
   */
  public static final int WIDGET_ALT_ASL = 1;
  public static final int WIDGET_H_SPEED = 2;
  public static final int WIDGET_V_SPEED = 3;
  public static final int WIDGET_DURATION = 4;
  public static final int WIDGET_DISTANCE_OTHER = 5;
  public static final int WIDGET_DISTANCE_PARAGLIDING = 4;
  public static final int WIDGET_AVG_SPEED = 6;
  public static final int WIDGET_DISTANCE_FROM_START = 7;
  public static final int WIDGET_RUNS = 12;
  public static final int WIDGET_CALORIES = 8;
  public static final int WIDGET_MAX_V_SPEED = 9;
  public static final int WIDGET_MAX_ASL = 10;
  public static final int WIDGET_HEART_RATE = 11;

  /**
   * Default refresh interval; getMinUpdateTimeSec returns it for both the timer period and
   * isNeedUpdate.
   */
  private static final int MIN_UPDATE_TIME_SEC = 1;
  /**
   * Relative size of the suffix in getSpannable: 0.4 draws it at 40 percent of the number's size.
   */
  private static final float FONT_INCREASE_SIZE = 0.4f;

  /**
   * Formatted text including any suffix, set directly by subclasses; it starts empty so getValue
   * is non-null before the first calculation.
   */
  public String value = "";
  private int color;
  private Integer id;
  private String name;
  private String icon;
  private boolean error;
  @Ignore private transient Timer timer;
  /**
   * Not carried with saved state either, so a restored widget registers on the bus when started.
   */
  @Ignore private transient boolean isRegistered;
  /**
   * Stamped by calculateValue and read by isNeedUpdate; not transient, so it travels with
   * serialized state.
   */
  private DateTime lastUpdate;
  /**
   * Time of the timer task's last preference save, compared by isNeedSave.
   */
  private DateTime lastSave;

  public Widget(final String name, final Integer id, final String icon, final int color) {
    this.name = name;
    this.id = id;
    this.icon = icon;
    this.color = color;
    setIsRegistered(false);
  }

  /**
   * One id of each kind the factory builds; getAllWidgets makes these ten, and the restore methods
   * use them to learn which class names to look up.
   */
  private static final Integer[] allWidgets = new Integer[] {
      WIDGET_ALT_ASL, WIDGET_H_SPEED, WIDGET_V_SPEED, WIDGET_DURATION, WIDGET_DISTANCE_OTHER,
      WIDGET_AVG_SPEED, WIDGET_MAX_V_SPEED, WIDGET_MAX_ASL, WIDGET_HEART_RATE, WIDGET_CALORIES
  };

  /**
   * Each sport group has an available list, the ids a user may choose, and a default list, which
   * fillDB selects when a sport has no selection.
   */
  private static final Integer[] availableGlidingWidgets = new Integer[] {WIDGET_DURATION, WIDGET_ALT_ASL, WIDGET_H_SPEED, WIDGET_V_SPEED };
  private static final Integer[] defaultGlidingWidgets = new Integer[] {WIDGET_DURATION, WIDGET_ALT_ASL, WIDGET_H_SPEED, WIDGET_V_SPEED };

  private static final Integer[] availableRunningWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
      WIDGET_ALT_ASL, WIDGET_AVG_SPEED, WIDGET_HEART_RATE, WIDGET_CALORIES };
  private static final Integer[] defaultRunningWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER };

  private static final Integer[] availableMachineWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
      WIDGET_ALT_ASL, WIDGET_AVG_SPEED };
  private static final Integer[] defaultMachineWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER };

  private static final Integer[] availableWaterWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
      WIDGET_AVG_SPEED };
  private static final Integer[] defaultWaterWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER };

  private static final Integer[] availableBoardingWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
      WIDGET_ALT_ASL, WIDGET_AVG_SPEED, WIDGET_V_SPEED, WIDGET_HEART_RATE, WIDGET_CALORIES};
  private static final Integer[] defaultBoardingWidgets = new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER  };

  private static final Map<Integer, List<Integer>> availableSportsWidgets = new HashMap<>();
  private static final Map<Integer, List<Integer>> defaultSportsWidgets = new HashMap<>();

  // keys are sport ids
  static {
    // Arrays.asList gives fixed-size views over the shared arrays, so sports in one group share a
    // backing array and a set() on one list would show for all of them. Every key put here also
    // gets a default entry, which fillDB relies on.
    availableSportsWidgets.put(0, Arrays.asList(availableGlidingWidgets));
    defaultSportsWidgets.put(0, Arrays.asList(defaultGlidingWidgets));

    availableSportsWidgets.put(29, Arrays.asList(availableGlidingWidgets));
    defaultSportsWidgets.put(29, Arrays.asList(defaultGlidingWidgets));

    availableSportsWidgets.put(1, Arrays.asList(availableGlidingWidgets));
    defaultSportsWidgets.put(1, Arrays.asList(defaultGlidingWidgets));
    availableSportsWidgets.put(2, Arrays.asList(availableGlidingWidgets));
    defaultSportsWidgets.put(2, Arrays.asList(defaultGlidingWidgets));
    availableSportsWidgets.put(3, Arrays.asList(availableGlidingWidgets));
    defaultSportsWidgets.put(3, Arrays.asList(defaultGlidingWidgets));
    availableSportsWidgets.put(11, Arrays.asList(availableGlidingWidgets));
    defaultSportsWidgets.put(11, Arrays.asList(defaultGlidingWidgets));

    availableSportsWidgets.put(4, Arrays.asList(availableRunningWidgets));
    defaultSportsWidgets.put(4, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(5, Arrays.asList(availableRunningWidgets));
    defaultSportsWidgets.put(5, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(6, Arrays.asList(availableRunningWidgets));
    defaultSportsWidgets.put(6, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(40, Arrays.asList(availableRunningWidgets));
    defaultSportsWidgets.put(40, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(10, Arrays.asList(availableRunningWidgets));
    defaultSportsWidgets.put(10, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(7, Arrays.asList(availableMachineWidgets));
    defaultSportsWidgets.put(7, Arrays.asList(defaultMachineWidgets));

    availableSportsWidgets.put(8, Arrays.asList(availableMachineWidgets));
    defaultSportsWidgets.put(8, Arrays.asList(defaultMachineWidgets));

    availableSportsWidgets.put(9, Arrays.asList(availableMachineWidgets));
    defaultSportsWidgets.put(9, Arrays.asList(defaultMachineWidgets));

    availableSportsWidgets.put(12, Arrays.asList(availableMachineWidgets));
    defaultSportsWidgets.put(12, Arrays.asList(defaultMachineWidgets));

    availableSportsWidgets.put(13, Arrays.asList(availableMachineWidgets));
    defaultSportsWidgets.put(13, Arrays.asList(defaultMachineWidgets));

    availableSportsWidgets.put(17, Arrays.asList(availableBoardingWidgets));
    defaultSportsWidgets.put(17, Arrays.asList(defaultBoardingWidgets));

    // Sports 28, 14, 15, 16 and 18 build their available lists inline rather than from a named
    // group.
    availableSportsWidgets.put(28, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
        WIDGET_ALT_ASL, WIDGET_AVG_SPEED, WIDGET_HEART_RATE }));
    defaultSportsWidgets.put(28, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(14, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED,
        WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL, WIDGET_AVG_SPEED, WIDGET_HEART_RATE }));
    defaultSportsWidgets.put(14, Arrays.asList(defaultRunningWidgets));

    availableSportsWidgets.put(15, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
        WIDGET_ALT_ASL, WIDGET_AVG_SPEED, WIDGET_HEART_RATE }));
    defaultSportsWidgets.put(15, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER  }));

    availableSportsWidgets.put(16, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
        WIDGET_ALT_ASL, WIDGET_AVG_SPEED }));
    defaultSportsWidgets.put(16, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER  }));

    availableSportsWidgets.put(18, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER,
        WIDGET_ALT_ASL, WIDGET_AVG_SPEED, WIDGET_V_SPEED }));
    defaultSportsWidgets.put(18, Arrays.asList(new Integer[] {WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER  }));

    availableSportsWidgets.put(19, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(19, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(20, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(20, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(21, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(21, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(22, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(22, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(23, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(23, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(24, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(24, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(25, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(25, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(26, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(26, Arrays.asList(defaultWaterWidgets));

    availableSportsWidgets.put(27, Arrays.asList(availableWaterWidgets));
    defaultSportsWidgets.put(27, Arrays.asList(defaultWaterWidgets));
  }

  /**
   * Seeds the repository for every sport key: it stores the available widgets not yet saved, then,
   * only if the sport has no selected widget, marks that sport's defaults as selected. A sport
   * that already has a selection is left untouched, so repeat runs change nothing for it.
   */
  public static void fillDB() {
    for (Map.Entry<Integer, List<Integer>> entry : availableSportsWidgets.entrySet()) {
      int sport = entry.getKey();
      // Sport 0 is passed whatever the entry; only CaloriesWidget receives the sport, so the
      // calorie widgets built here get 0.
      List<Widget> widgets = getWidgetsForIDs(entry.getValue(), 0);
      WidgetRepo.getInstance().saveWidgetsIfNonExist(widgets, sport);
      if (WidgetRepo.getInstance().getSelectedWidgets(sport).isEmpty()) {
        for (Integer id : defaultSportsWidgets.get(sport)) {
          WidgetRepo.getInstance().markWidgetAsSelected(id, sport);
        }
      }
    }
  }

  /**
   * Builds a fresh instance for each of the ten ids in allWidgets, in that order, whatever the
   * sport's available list; sport only reaches CaloriesWidget.
   */
  public static List<Widget> getAllWidgets(int sport) {
    return getWidgetsForIDs(Arrays.asList(allWidgets), sport);
  }

  /**
   * Turns the sport's repository selection into new instances, in the order the repository returns
   * it.
   */
  public static List<Widget> getSelectedWidgets(int sport) {
    return getWidgets(WidgetRepo.getInstance().getSelectedWidgets(sport), sport);
  }

  /**
   * Keeps the selectors' order, and a repeated id gives a repeated widget.
   */
  public static List<Widget> getWidgets(List<WidgetSelector> ids, int sport) {
    List<Integer> widgetIds = new ArrayList<>();
    for (WidgetSelector selector : ids) {
      widgetIds.add(selector.getWidgetID());
    }
    return getWidgetsForIDs(widgetIds, sport);
  }

  /**
   * Maps ids to new instances, keeping input order. An id with no case here falls to default and
   * is skipped, so the result can be shorter than ids.
   */
  private static List<Widget> getWidgetsForIDs(List<Integer> ids, int sport) {
    List<Widget> list = new ArrayList<>();

    for (Integer id : ids) {
      Widget widget = null;
      switch (id) {
        case WIDGET_ALT_ASL:
          widget = new AltWidget();
          break;

        case WIDGET_H_SPEED:
          widget = new HSpeedWidget();
          break;

        case WIDGET_V_SPEED:
          widget = new VSpeedWidget();
          break;

        case WIDGET_DURATION:
          widget = new DurationWidget();
          break;

        case WIDGET_DISTANCE_OTHER:
          widget = new DistanceOtherWidget();
          break;

        case WIDGET_AVG_SPEED:
          widget = new AvgSpeedWidget();
          break;

        case WIDGET_CALORIES:
          // A missing user and a null weight both give a weight of 0.0.
          User user = UserRepo.getInstance().getUser(User.loadUserID());
          if (user != null) {
            widget = new CaloriesWidget(sport, user.getWeight() != null ? user.getWeight() : 0.0);
          } else {
            widget = new CaloriesWidget(sport, 0.0);
          }
          break;

        case WIDGET_MAX_V_SPEED:
          widget = new MaxVSpeedWidget();
          break;

        case WIDGET_HEART_RATE:
          // Status 1 is set when DevicesListFragment reports enabled, and calculateValue runs
          // again so the value reflects that status rather than the one at construction.
          boolean isEnabled = DevicesListFragment.getEnabled();
          HeartRateWidget w = new HeartRateWidget();
          if (isEnabled) {
            w.setStatus(1);
          }
          w.calculateValue();
          widget = w;
          break;

        case WIDGET_MAX_ASL:
          widget = new MaxAslWidget();
          break;

        default:
          break;
      }
      if (widget != null) {
        list.add(widget);
      }
    }
    return list;
  }

  /**
   * Rebuilds the shown widgets from a Bundle written by saveWidgetsToBundle. It looks up a
   * serialized widget under each known class name, indexes the ones found by id, then returns them
   * in the order of the stored "ids" list. It expects that list, which saveWidgetsToBundle writes
   * for a non-null list.
   */
  public static List<Widget> getWidgetsFromBundle(Bundle state, int sport) {
    // These instances only supply class names; the returned widgets are the deserialized ones.
    List<Widget> widgets = Widget.getAllWidgets(sport);
    Map<Integer, Widget> map = new HashMap<>();
    for (Widget w : widgets) {
      Widget widget = (Widget) state.getSerializable(w.getClass().getSimpleName());
      if (widget != null) {
        map.put(widget.getId(), widget);
      }
    }
    ArrayList<Integer> ids = state.getIntegerArrayList("ids");
    List<Widget> widgetsToShow = new ArrayList<>();
    for (Integer id : ids) {
      widgetsToShow.add(map.get(id));
    }
    return widgetsToShow;
  }

  /**
   * True when nothing has been saved or the last save is over 20 seconds old: a save at second 0
   * makes the next one due at the first tick after second 20.
   */
  private boolean isNeedSave() {
    return lastSave == null || lastSave.plusSeconds(20).isBeforeNow();
  }

  private boolean isRegistered() {
    return isRegistered;
  }

  /**
   * Restores widgets saved for the given track. If the stored trackID matches, each known class
   * with a saved entry is restored and added, so classes without an entry are left out and the
   * list may be empty. If it differs, the whole file is cleared and null is returned, so null
   * means another track while empty means nothing saved. trackID must be non-null, as equals is
   * called on it.
   */
  public static List<Widget> loadFromPref(int sport, String trackID) {
    SharedPreferences sp = App.getContext().getSharedPreferences("Widgets", Context.MODE_PRIVATE);
    if (trackID.equals(sp.getString("trackID", null))) {
      List<Widget> widgets = getAllWidgets(sport);
      List<Widget> result = new ArrayList<>();
      for (Widget w : widgets) {
        String state = sp.getString(w.getClass().getSimpleName(), null);
        Log.d("Widget", "state=" + state + ",class=" + w.getClass().getSimpleName());
        if (state != null) {
          try {
            w = TempSaver.getObject(state, w.getClass());
          } catch (Exception ignore) {
            // keep the fresh widget if the saved state can't be restored
          }
          result.add(w);
        }
      }
      return result;
    } else {
      // apply clears the in-memory copy at once and writes to disk in the background.
      sp.edit().clear().apply();
    }
    return null;
  }

  /**
   * Text form from TempSaver, which loadFromPref reads back with TempSaver.getObject.
   */
  private String saveState() {
    return TempSaver.getJson(this);
  }

  /**
   * Writes only this widget's entry under its class simple name and leaves the trackID entry as
   * saveToSharedPref wrote it. It runs on the timer thread, and apply defers the disk write.
   */
  private void saveStateToPref() {
    Context context = App.getContext();
    SharedPreferences sp = context.getSharedPreferences("Widgets", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    String state = saveState();
    editor.putString(this.getClass().getSimpleName(), state);
    editor.apply();
  }

  /**
   * Stores the trackID and each widget's state under its class simple name, so there is one entry
   * per class and a second widget of the same class overwrites the first. Entries for classes not
   * in the list are kept. With a null list only the trackID is written.
   */
  public static void saveToSharedPref(List<Widget> widgets, String trackID) {
    Context context = App.getContext();
    SharedPreferences sp = context.getSharedPreferences("Widgets", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    Log.d("Widgets", "trackID:" + trackID);
    editor.putString("trackID", trackID);
    if (widgets != null) {
      for (Widget w : widgets) {
        String state = w.saveState();
        Log.d("Tracker", "state saved: " + state);
        editor.putString(w.getClass().getSimpleName(), state);
      }
    }
    editor.apply();
  }

  /**
   * Stores each widget whole under its class simple name and records the ids in display order for
   * getWidgetsFromBundle; a null list writes nothing.
   */
  public static void saveWidgetsToBundle(List<Widget> widgetsToshow, Bundle state) {
    if (widgetsToshow != null) {
      ArrayList<Integer> ids = new ArrayList<>();
      for (Widget w : widgetsToshow) {
        state.putSerializable(w.getClass().getSimpleName(), w);
        ids.add(w.getId());
      }
      state.putIntegerArrayList("ids", ids);
    }
  }

  private void setIsRegistered(boolean registered) {
    isRegistered = registered;
  }

  /**
   * The icon is HTML text such as a numeric character reference, which Html.fromHtml turns into
   * its glyph; color is a resource id resolved through the context.
   */
  public static void setWidgetIcon(Context context, Widget widget, TextView widgetIcon) {
    String icon = widget.getIcon();
    int color = widget.getColor();
    widgetIcon.setText(Html.fromHtml(icon));
    widgetIcon.setTextColor(context.getResources().getColor(color));
  }

  /**
   * Subclasses call this first so lastUpdate marks every recalculation.
   */
  public void calculateValue() {
    lastUpdate = DateTime.now();
  }

  public abstract Object getRealValue();

  public int getColor() {
    return color;
  }

  public SpannableString getErrorSpannable() {
    return null;
  }

  public SpannableString getErrorSpannable(String value) {
    return new SpannableString(value);
  }

  public String getIcon() {
    return icon;
  }

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Joins value and endText and shrinks only the suffix: for "2.5" and a two-character endText the
   * span covers indices 3 to 5, drawn at 0.4 of the text size.
   */
  public SpannableString getSpannable(String value, String endText) {
    SpannableString binStr = new SpannableString(value + endText);
    binStr.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), value.length(), value.length() + endText.length(), 0);
    return binStr;
  }

  public abstract SpannableString getSpannableValue();

  public String getValue() {
    return value;
  }

  public boolean isError() {
    return error;
  }

  /**
   * True before the first update or once the minimum interval has passed: with the default 1
   * second, an update at time t allows the next after t plus 1000 ms.
   */
  public boolean isNeedUpdate() {
    if (lastUpdate != null) {
      return lastUpdate.plusMillis((int) (getMinUpdateTimeSec() * 1000)).isBeforeNow();
    } else {
      return true;
    }
  }

  /**
   * Subclasses may override this to change both the timer period and isNeedUpdate. The period is
   * (long)(seconds * 1000) and Timer rejects a period of 0, so values below 0.001 make startWidget
   * throw.
   */
  public double getMinUpdateTimeSec() {
    return MIN_UPDATE_TIME_SEC;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setError(boolean error) {
    this.error = error;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public static void setWidgetIcon(Context context, String icon, int color, TextView widgetIcon) {
    widgetIcon.setText(Html.fromHtml(icon));
    widgetIcon.setTextColor(context.getResources().getColor(color));
  }

  /**
   * A cancelled Timer can't be rescheduled and a second live one would double the ticks, so any
   * old timer is cancelled and a new one made; the first tick runs at once. The flag keeps a
   * repeated call from registering the widget on the bus again.
   */
  public void startWidget() {
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    timer.scheduleAtFixedRate(new WidgetTimerTask(), 0, (long) (getMinUpdateTimeSec() * 1000));
    if (!isRegistered()) {
      EventBus.getBus().register(this);
    }
    setIsRegistered(true);
  }

  /**
   * The timer is cancelled either way. If the bus rejects the unregister with
   * IllegalArgumentException, the trace is printed and isRegistered stays as it was.
   */
  public void stopWidget() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    try {
      EventBus.getBus().unregister(this);
      setIsRegistered(false);
    } catch (IllegalArgumentException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Runs on the Timer's own thread, not the main thread, and reaches the widget through
   * Widget.this; the private constructor leaves startWidget as the only creator.
   */
  public class WidgetTimerTask extends TimerTask {

    private WidgetTimerTask() {
    }

    @Override public void run() {
      calculateValue();
      if (isNeedSave()) {
        // lastSave is stamped before saving so the saved state carries the new time.
        lastSave = DateTime.now();
        saveStateToPref();
      }
      // the bus must be posted to from the main thread
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          EventBus.getBus().post(new WidgetEvent(Widget.this));
        }
      });
    }
  }
}
