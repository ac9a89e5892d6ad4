/*
 * Lets one object act as the swipe-refresh, preference-click or map camera listener for any of
 * nine fragments. It stores the wrapped fragment and a kind number fixed by the constructor that
 * built it. onRefresh branches on that kind, sending kinds 3, 4 and 6 through the fragments'
 * public static wrappers and the rest straight to an instance method. onCameraMoveStarted and
 * onPreferenceClick ignore kind and cast target to TrackPathFragment and PreferencesFragment. Both
 * fields are final, so a dispatcher never changes its target after construction.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.ui.fragments.main.PreferencesFragment;
import com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackPathFragment;
import com.google.android.gms.maps.GoogleMap;

// Shared callback object; the kind chosen by the constructor selects the handler to call.
public final class CallbackDispatcher implements SwipeRefreshLayout.OnRefreshListener, Preference.OnPreferenceClickListener, GoogleMap.OnCameraMoveStartedListener {
  /**
   * Kind numbers are fixed per target type, not by constructor order: for example, TrackFragment is
   * 7 and TrackPathFragment is 8. Each interface method casts target for the kinds it serves.
   * Calling a method for a kind of another type throws ClassCastException.
   */
  public final int kind;
  /**
   * Held as Object so one field can carry any of the nine fragment types; each branch restores the
   * concrete type by casting.
   */
  public final Object target;

  /**
   * Java picks the constructor from the argument's static type, so a fragment held in a variable
   * of a wider type such as Fragment matches none of these overloads and does not compile.
   */
  public CallbackDispatcher(ChatFragment chatFragment) {
    this.kind = 0;
    this.target = chatFragment;
  }

  public CallbackDispatcher(CheckInFragment checkInFragment) {
    this.kind = 1;
    this.target = checkInFragment;
  }

  public CallbackDispatcher(ContestFragment contestFragment) {
    this.kind = 2;
    this.target = contestFragment;
  }

  public CallbackDispatcher(ContestListFragment contestListFragment) {
    this.kind = 3;
    this.target = contestListFragment;
  }

  public CallbackDispatcher(FragmentNoContest fragmentNoContest) {
    this.kind = 4;
    this.target = fragmentNoContest;
  }

  public CallbackDispatcher(PreferencesFragment preferencesFragment) {
    this.kind = 5;
    this.target = preferencesFragment;
  }

  public CallbackDispatcher(TrainingsFragment trainingsFragment) {
    this.kind = 6;
    this.target = trainingsFragment;
  }

  public CallbackDispatcher(TrackFragment trackFragment) {
    this.kind = 7;
    this.target = trackFragment;
  }

  public CallbackDispatcher(TrackPathFragment trackPathFragment) {
    this.kind = 8;
    this.target = trackPathFragment;
  }

  /**
   * The reason code supplied by GoogleMap is passed through unchanged to enableZoomButtons.
   */
  @Override // com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener
  public void onCameraMoveStarted(int i) {
    ((TrackPathFragment) this.target).enableZoomButtons(i);
  }

  @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
  public void onRefresh() {
    switch (this.kind) {
      case 0:
        ((ChatFragment) this.target).refreshMessages();
        return;
      case 1:
        ((CheckInFragment) this.target).refreshContest();
        return;
      case 2:
        ((ContestFragment) this.target).doRefreshAll();
        return;
      case 3:
        // The ContestListFragment and FragmentNoContest wrappers forward to their private
        // onSwipeRefresh, which starts a competitions list request.
        ContestListFragment.onSwipeRefresh((ContestListFragment) this.target);
        return;
      case 4:
        FragmentNoContest.onSwipeRefresh((FragmentNoContest) this.target);
        return;
      case 6:
        TrainingsFragment.onSwipeRefresh((TrainingsFragment) this.target);
        return;
      // The default branch serves kind 7, set by the TrackFragment constructor.
      default:
        ((TrackFragment) this.target).handleRefreshAction();
        return;
    }
  }

  @Override // androidx.preference.Preference.OnPreferenceClickListener
  public boolean onPreferenceClick(Preference preference) {
    // The fragment's boolean is returned as is and tells the preference framework whether the
    // click was handled.
    return ((PreferencesFragment) this.target).onOsLanguageClicked(preference);
  }
}
