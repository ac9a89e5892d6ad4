package com.dorrador.tracknblog.ui.fragments.contest;

import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.ui.fragments.main.PreferencesFragment;
import com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackPathFragment;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.data.remote.GenericIdpAnonymousUpgradeLinkingHandler;
import com.firebase.ui.auth.ui.phone.CheckPhoneNumberFragment;
import com.firebase.ui.auth.util.data.AuthOperationManager;
import com.firebase.ui.auth.util.ui.ImeHelper;
import com.firebase.ui.auth.viewmodel.email.EmailProviderResponseHandler;
import com.firebase.ui.auth.viewmodel.phone.PhoneProviderResponseHandler;
import com.firebase.ui.auth.viewmodel.smartlock.SmartLockHandler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.concurrent.CountDownLatch;

// Shared callback object; the kind chosen by the constructor selects the handler to call.
public final class CallbackDispatcher implements SwipeRefreshLayout.OnRefreshListener, Preference.OnPreferenceClickListener, GoogleMap.OnCameraMoveStartedListener, Continuation, OnFailureListener, ImeHelper.DonePressedListener, OnCompleteListener, SynchronizationGuard.CriticalSection, Deferred.DeferredHandler {
  /**
   * Kind numbers are fixed per target type, not by constructor order: for example, WorkInitializer
   * is 19 and FirebaseUser is 9. Each interface method casts target for the kinds it serves.
   * Calling a method for a kind of another type throws ClassCastException.
   */
  public final int kind;
  public final Object target;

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

  /**
   * Kind 5 is only valid through onPreferenceClick. onRefresh has no case for it and would fall to
   * the TrackFragment cast.
   */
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

  public CallbackDispatcher(KickoffActivity kickoffActivity) {
    this.kind = 10;
    this.target = kickoffActivity;
  }

  public CallbackDispatcher(GenericIdpAnonymousUpgradeLinkingHandler genericIdpAnonymousUpgradeLinkingHandler) {
    this.kind = 11;
    this.target = genericIdpAnonymousUpgradeLinkingHandler;
  }

  public CallbackDispatcher(CheckPhoneNumberFragment checkPhoneNumberFragment) {
    this.kind = 12;
    this.target = checkPhoneNumberFragment;
  }

  public CallbackDispatcher(EmailProviderResponseHandler emailProviderResponseHandler) {
    this.kind = 14;
    this.target = emailProviderResponseHandler;
  }

  public CallbackDispatcher(PhoneProviderResponseHandler phoneProviderResponseHandler) {
    this.kind = 15;
    this.target = phoneProviderResponseHandler;
  }

  public CallbackDispatcher(SmartLockHandler smartLockHandler) {
    this.kind = 16;
    this.target = smartLockHandler;
  }

  public CallbackDispatcher(WorkInitializer workInitializer) {
    this.kind = 19;
    this.target = workInitializer;
  }

  public CallbackDispatcher(ClientHealthMetricsStore clientHealthMetricsStore) {
    this.kind = 17;
    this.target = clientHealthMetricsStore;
  }

  public CallbackDispatcher(EventStore eventStore) {
    this.kind = 18;
    this.target = eventStore;
  }

  public CallbackDispatcher(AuthCredential authCredential) {
    this.kind = 13;
    this.target = authCredential;
  }

  public CallbackDispatcher(FirebaseUser firebaseUser) {
    this.kind = 9;
    this.target = firebaseUser;
  }

  public CallbackDispatcher(CrashlyticsNativeComponentDeferredProxy crashlyticsNativeComponentDeferredProxy) {
    this.kind = 20;
    this.target = crashlyticsNativeComponentDeferredProxy;
  }

  public CallbackDispatcher(SessionReportingCoordinator sessionReportingCoordinator) {
    this.kind = 21;
    this.target = sessionReportingCoordinator;
  }

  public CallbackDispatcher(CountDownLatch countDownLatch) {
    this.kind = 22;
    this.target = countDownLatch;
  }

  @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
  public Object execute() {
    // Valid only for kinds 17, 18 and 19. Every kind other than 17 and 18 is cast to
    // WorkInitializer.
    switch (this.kind) {
      case 17:
        return ((ClientHealthMetricsStore) this.target).loadClientMetrics();
      case 18:
        return ((EventStore) this.target).cleanUp();
      default:
        return WorkInitializer.a((WorkInitializer) this.target);
    }
  }

  @Override // com.google.firebase.inject.Deferred.DeferredHandler
  public void handle(Provider provider) {
    // The cast is unconditional, so only kind 20 may be used as a DeferredHandler.
    CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) this.target, provider);
  }

  @Override // com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener
  public void onCameraMoveStarted(int i) {
    // The cast is unconditional; valid for kind 8 only.
    TrackPathFragment.enableZoomButtons((TrackPathFragment) this.target, i);
  }

  @Override // com.google.android.gms.tasks.OnCompleteListener
  public void onComplete(Task task) {
    // The cast is unconditional; valid for kind 16 only.
    SmartLockHandler.a((SmartLockHandler) this.target, task);
  }

  @Override // com.firebase.ui.auth.util.ui.ImeHelper.DonePressedListener
  public void onDonePressed() {
    // The cast is unconditional; valid for kind 12 only.
    CheckPhoneNumberFragment.b((CheckPhoneNumberFragment) this.target);
  }

  @Override // com.google.android.gms.tasks.OnFailureListener
  public void onFailure(Exception exc) {
    // Kinds 10, 11 and 14 have their own cases. Kind 15 relies on the default branch, so any other
    // kind is cast to PhoneProviderResponseHandler.
    switch (this.kind) {
      case 10:
        KickoffActivity.c((KickoffActivity) this.target, exc);
        return;
      case 11:
        GenericIdpAnonymousUpgradeLinkingHandler.f((GenericIdpAnonymousUpgradeLinkingHandler) this.target, exc);
        return;
      case 14:
        EmailProviderResponseHandler.b((EmailProviderResponseHandler) this.target, exc);
        return;
      default:
        PhoneProviderResponseHandler.b((PhoneProviderResponseHandler) this.target, exc);
        return;
    }
  }

  @Override // com.google.android.gms.tasks.Continuation
  public Object then(Task task) {
    // Kinds 9, 13 and 21 have their own cases. Kind 22 relies on the default branch, so any other
    // kind is cast to CountDownLatch.
    switch (this.kind) {
      case 9:
        return AuthUI.d((FirebaseUser) this.target, task);
      case 13:
        return AuthOperationManager.a((AuthCredential) this.target, task);
      case 21:
        return SessionReportingCoordinator.a((SessionReportingCoordinator) this.target, task);
      default:
        return Utils.c((CountDownLatch) this.target, task);
    }
  }

  @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
  public void onRefresh() {
    // Kinds 0–4 and 6 have their own cases. Kind 7 relies on the default branch; kinds 5 and 8
    // would also land there and fail the TrackFragment cast.
    switch (this.kind) {
      case 0:
        ChatFragment.refreshMessages((ChatFragment) this.target);
        return;
      case 1:
        CheckInFragment.onRefreshRequested((CheckInFragment) this.target);
        return;
      case 2:
        ContestFragment.refreshAll((ContestFragment) this.target);
        return;
      case 3:
        ContestListFragment.onSwipeRefresh((ContestListFragment) this.target);
        return;
      case 4:
        FragmentNoContest.onSwipeRefresh((FragmentNoContest) this.target);
        return;
      case 6:
        TrainingsFragment.onSwipeRefresh((TrainingsFragment) this.target);
        return;
      default:
        TrackFragment.onRefreshAction((TrackFragment) this.target);
        return;
    }
  }

  @Override // androidx.preference.Preference.OnPreferenceClickListener
  public boolean onPreferenceClick(Preference preference) {
    // The cast is unconditional; valid for kind 5 only.
    return PreferencesFragment.onOsLanguageClicked((PreferencesFragment) this.target, preference);
  }
}
