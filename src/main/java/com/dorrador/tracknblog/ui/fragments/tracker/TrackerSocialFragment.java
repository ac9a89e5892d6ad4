/*
 * Shows the user's public profile link and a list of social widgets that can be switched on or
 * off. getInstance stores a flag that onActivityCreated reads to set the title, or to turn
 * autoSave off. The views are looked up in onCreateView, and onActivityCreated then builds the
 * adapter over the socialWidgets list, fills it, wires the edit and copy buttons and writes the
 * link text. Checking a widget either toggles it directly or starts a login, and each change
 * refreshes the adapter through onWidgetUpdate. The static methods at the end are the entry points
 * for the listener classes in this package.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.FontViewFinder;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SocialWidgetEvent;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.fragments.main.DevicesTrackerCheckedListener;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.utils.LinkDialog;
import com.dorrador.tracknblog.utils.MyClipboardManager;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackerSocialFragment extends SocialFragment implements SocialAdapter.SocialAdapterListener {
   private BaseActivity activity;
   private SocialAdapter socialAdapter;
   private ListView listSocial;
   private TextView txtLink;
   private TextView btnEdit;
   private TextView btnCopy;
   /**
    * The adapter receives this same list object. Its contents are replaced in place, never
    * reassigned, so the adapter keeps seeing the current widgets.
    */
   private List<SocialWidget> socialWidgets = new ArrayList();
   /**
    * Stays true only when the "title" argument is true. It is passed on to getWidgetsDisabled, and
    * while it is false a change to widget 2 is also posted on the EventBus.
    */
   private boolean autoSave = true;

   public TrackerSocialFragment() {
   }

   /**
    * The flag goes under the key "title". true sets the settings title and keeps autoSave on, and
    * false leaves the title alone and turns autoSave off.
    */
   public static TrackerSocialFragment getInstance(boolean showWidgets) {
      TrackerSocialFragment fragment = new TrackerSocialFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("title", showWidgets);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.activity = (BaseActivity)this.getActivity();
      Bundle arguments = this.getArguments();
      // A missing flag reads as false, so autoSave is switched off.
      if(arguments.getBoolean("title", false)) {
         this.activity.setTitle(R.string.settings);
      } else {
         this.autoSave = false;
      }

      // The adapter must exist before loadSocialWidgets runs, because that method calls
      // notifyDataSetChanged on it.
      this.socialAdapter = new SocialAdapter(this.socialWidgets, this, this, 4);
      this.loadSocialWidgets();
      this.listSocial.setAdapter(this.socialAdapter);
      this.setScreenView();
      // Action 0 opens the link dialog and action 1 copies and shares the link, as routed by
      // TrackerSocialClickListener.
      this.btnEdit.setOnClickListener(new TrackerSocialClickListener(this, 0));
      this.btnCopy.setOnClickListener(new TrackerSocialClickListener(this, 1));
      this.updateUserLink();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fr_tracker_social, container, false);
      this.listSocial = (ListView)rootView.findViewById(R.id.list);
      this.txtLink = (TextView)rootView.findViewById(R.id.txtLink);
      this.btnEdit = (TextView)rootView.findViewById(R.id.btnEdit);
      this.btnCopy = (TextView)FontViewFinder.findViewWithFont(this.btnEdit, rootView, R.id.btnCopy);
      CheckBox checkBox = (CheckBox)FontViewFinder.findViewWithFont(this.btnCopy, rootView, R.id.checkbox);
      // The checkbox starts from the stored "social_checked" preference, which defaults to true.
      boolean checked = this.getAskSetting();
      checkBox.setChecked(checked);
      checkBox.setOnCheckedChangeListener(new DevicesTrackerCheckedListener(this));
      return rootView;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   /**
    * Widget 2 toggles its selection at once. For widgets 3, 5 and 6, checking calls facebookLogIn,
    * twitterLogin or googleLogin, and unchecking only deselects and refreshes. Any other widget ID
    * is ignored.
    */
   @Override
   public void onSocialWidgetChecked(SocialWidget widget, boolean checked) {
      switch(widget.getWidgetID()) {
      case 2:
         widget.setSelected(checked);
         // The event is posted only when autoSave is off.
         if(!this.autoSave) {
            EventBus.getBus().post(new SocialWidgetEvent(widget));
         }

         this.onWidgetUpdate();
         break;
      case 3:
         if(checked) {
            this.facebookLogIn(widget);
         } else {
            widget.setSelected(false);
            this.onWidgetUpdate();
         }
         break;
      case 5:
         if(checked) {
            this.twitterLogin(widget);
         } else {
            widget.setSelected(false);
            this.onWidgetUpdate();
         }
         break;
      case 6:
         if(checked) {
            this.googleLogin(widget);
         } else {
            widget.setSelected(false);
            this.onWidgetUpdate();
         }
      }

   }

   /**
    * Copies the shown link to the clipboard and confirms this with a toast. It then puts the link
    * into the share_link_text string and offers it through a plain-text ACTION_SEND chooser.
    */
   private void onShareLinkClick(View v) {
      MyClipboardManager cm = new MyClipboardManager();
      Context context = this.getActivity();
      String link = this.txtLink.getText().toString();
      cm.copyToClipboard(context, link);
      Toast.makeText(this.getActivity(), R.string.copied, Toast.LENGTH_LONG).show();
      String copyPaste = this.activity.getString(R.string.share_link_text, new Object[]{this.txtLink.getText().toString()});
      Intent share = new Intent("android.intent.action.SEND");
      share.setType("text/plain");
      share.putExtra("android.intent.extra.SUBJECT", "New App for tracking");
      share.putExtra("android.intent.extra.TEXT", copyPaste);
      this.startActivity(Intent.createChooser(share, "Share with your friends"));
   }

   /**
    * Reloads the user by the stored user ID once the link dialog closes, so that the link text
    * shows any edit made in the dialog.
    */
   private void linkDialogDismissed(DialogInterface dialog) {
      this.user = UserRepo.getInstance().getUser(User.loadUserID());
      Log.d("User", "loaded");
      this.updateUserLink();
   }

   private void showLinkDialog(View v) {
      LinkDialog linkDialog = LinkDialog.newInstance(this.user);
      ViewUtils.showDialog(this.getActivity(), linkDialog);
      // The listener is attached after the dialog is shown. On dismissal, TrackerDismissListener
      // with action 0 calls onLinkDialogDismissed, which leads to linkDialogDismissed.
      linkDialog.setListener(new TrackerDismissListener(this));
   }

   @Override
   public void onStart() {
      super.onStart();
      App app = (App)this.getActivity().getApplication();
      Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);
      // A screen view is sent only when the application returns a tracker.
      if(tracker != null) {
         ScreenViewTracker.sendScreenView(TrackerSocialFragment.class, tracker);
      }

   }

   @Override
   public void onWidgetUpdate() {
      // The superclass update runs first, and then the adapter redraws the rows.
      super.onWidgetUpdate();
      this.socialAdapter.notifyDataSetChanged();
   }

   private boolean getAskSetting() {
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences settings = App.getContext().getSharedPreferences("Pref", 0);
      return settings.getBoolean("social_checked", true);
   }

   private void loadSocialWidgets() {
      this.socialWidgets.clear();
      // The list is cleared before the fresh widgets are added, so calling this again never
      // duplicates entries.
      this.socialWidgets.addAll(SocialWidgetManager.getWidgetsDisabled(2, this.autoSave));
      this.socialAdapter.notifyDataSetChanged();
   }

   /**
    * Calls saveInstance on each widget in list order. With an empty list it does nothing.
    */
   public void saveWidgetState() {
      Iterator<SocialWidget> iterator = this.socialWidgets.iterator();

      while(iterator.hasNext()) {
         SocialWidget widget = iterator.next();
         widget.saveInstance();
      }

   }

   private void setScreenView() {
      SharedPreferences trackerPrefs = this.activity.getSharedPreferences("Screens", 0);
      SharedPreferences.Editor edit = trackerPrefs.edit();
      // TrackerWidgetsFragment writes the same "WidgetScreen" flag to the same "Screens" file.
      // apply() writes it in the background.
      edit.putBoolean("WidgetScreen", true);
      edit.apply();
   }

   /**
    * With an optional URL, the link becomes protoUrl + "/" + that URL and the edit button is
    * hidden. For example, "runner" gives "<protoUrl>/runner". Without one, the user ID takes its
    * place. Nothing here makes the edit button visible again.
    */
   private void updateUserLink() {
      if(this.user != null && this.user.getOptionalUrl() != null) {
         this.btnEdit.setVisibility(View.GONE);
         this.txtLink.setText(String.format("%s/%s", new Object[]{RunConfiguration.protoUrl, this.user.getOptionalUrl()}));
      } else {
         this.txtLink.setText(String.format("%s/%s", new Object[]{RunConfiguration.protoUrl, this.user.getUserId().toString()}));
      }

   }

   /**
    * Stores the checkbox state under "social_checked", which getAskSetting reads when the view is
    * next created.
    */
   private void setShowMessage(boolean checked) {
      Context context = App.getContext();
      SharedPreferences settings = context.getSharedPreferences("Pref", 0);
      SharedPreferences.Editor edit = settings.edit();
      edit.putBoolean("social_checked", checked);
      edit.apply();
   }

   private void handleAskSettingChanged(CompoundButton buttonView, boolean isChecked) {
      this.setShowMessage(isChecked);
   }

   /**
    * Measures only the first row, with the list width and an unspecified height (mode 0), then
    * multiplies by the row count. This assumes every row has the same height. For example, 4 rows
    * of 120 px give a target of 480 px, animated from the current layout height. An empty adapter
    * leaves the height as it is.
    */
   public void updateListHeight() {
      int width = this.listSocial.getWidth();
      int startWidth = View.MeasureSpec.makeMeasureSpec(width, 0);
      if(!this.socialAdapter.isEmpty()) {
         int height = 0;
         int viewType = this.socialAdapter.getCount();
         View section = this.socialAdapter.getView(0, null, this.listSocial);
         section.measure(startWidth, 0);
         int measuredHeight = section.getMeasuredHeight();
         int measuredHeightSum = height + measuredHeight * viewType;
         ViewGroup.LayoutParams params = this.listSocial.getLayoutParams();
         int mDefaultHeight = params.height;
         this.animateListHeight(mDefaultHeight, measuredHeightSum);
      }

   }

   /**
    * Each frame writes the animated integer into the layout params. requestLayout is needed
    * because changing the params alone does not trigger a new layout.
    */
   private void applyListHeight(ValueAnimator animator) {
      int height = ((Integer)animator.getAnimatedValue()).intValue();
      ViewGroup.LayoutParams layoutParams = this.listSocial.getLayoutParams();
      layoutParams.height = height;
      this.listSocial.requestLayout();
   }

   /**
    * Each item view is built fresh from the adapter with no view to reuse, in position order.
    */
   private void addViews() {
      this.listSocial.removeAllViews();

      for(int i = 0; i < this.socialAdapter.getCount(); ++i) {
         ListView list = this.listSocial;
         ListView parent = this.listSocial;
         View itemView = this.socialAdapter.getView(i, null, parent);
         list.addView(itemView);
      }

   }

   /**
    * Animates from the start height to the target height over 300 ms, easing at both ends. Each
    * frame passes through TrackerAnimatorUpdateListener with action 0 to applyListHeight.
    */
   private void animateListHeight(int mDefaultHeight, int height) {
      ValueAnimator anim = ValueAnimator.ofInt(new int[]{mDefaultHeight, height});
      TrackerAnimatorUpdateListener updateListener = new TrackerAnimatorUpdateListener(this);
      anim.addUpdateListener(updateListener);
      AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
      anim.setInterpolator(interpolator);
      long duration = 300L;
      anim.setDuration(duration);
      anim.start();
   }

   /**
    * This bridge and the ones below are public and static so that the listener classes can reach
    * the private handlers. Each one only delegates to its handler.
    */
   public static void shareLink(TrackerSocialFragment fragment, View view) {
      fragment.onShareLinkClick(view);
   }

   public static void onLinkDialogDismissed(TrackerSocialFragment fragment, DialogInterface dialog) {
      fragment.linkDialogDismissed(dialog);
   }

   public static void onEditLinkClick(TrackerSocialFragment fragment, View view) {
      fragment.showLinkDialog(view);
   }

   public static void onAskSettingChanged(TrackerSocialFragment fragment, CompoundButton buttonView, boolean isChecked) {
      fragment.handleAskSettingChanged(buttonView, isChecked);
   }

   public static void onListHeightAnimated(TrackerSocialFragment fragment, ValueAnimator animator) {
      fragment.applyListHeight(animator);
   }
}
