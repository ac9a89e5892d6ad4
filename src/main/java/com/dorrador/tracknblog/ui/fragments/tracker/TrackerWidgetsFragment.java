/*
 * Lets the user reorder the widget selectors of one sport by dragging. getInstance stores the
 * sport ID. onCreateView finds the DragSortListView, and onActivityCreated then reads the ID,
 * attaches an adapter over the widgets list, sets up drag sorting and starts a loader for that
 * sport. onLoadFinished replaces the list contents, and each drop moves an item in the adapter.
 * The view must come from onCreateView before onActivityCreated configures it.
 */
package com.dorrador.tracknblog.ui.fragments.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.WidgetChooserAdapter;
import com.dorrador.tracknblog.api.async.WidgetsSelectorsLoader;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.google.android.gms.analytics.Tracker;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class TrackerWidgetsFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<WidgetSelector>> {
   private BaseActivity activity;
   private DragSortListView dragSortListView;
   private WidgetChooserAdapter adapter;
   private int sportID;
   /**
    * The adapter receives this same list object, and onLoadFinished refills it in place.
    */
   private List<WidgetSelector> widgets = new ArrayList();
   /**
    * Drag positions go straight to moveItem, and notifyDataSetChanged then redraws the list in its
    * new order.
    */
   private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
      @Override
      public void drop(int from, int to) {
         TrackerWidgetsFragment.this.adapter.moveItem(from, to);
         TrackerWidgetsFragment.this.adapter.notifyDataSetChanged();
      }
   };

   public TrackerWidgetsFragment() {
   }

   public static TrackerWidgetsFragment getInstance(int sportID) {
      TrackerWidgetsFragment fragment = new TrackerWidgetsFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("sportID", sportID);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.initArgs();
      this.activity = (BaseActivity)this.getActivity();
      this.activity.setTitle(R.string.settings);
      this.adapter = new WidgetChooserAdapter(this.widgets, this.activity);
      DragSortController controller = this.buildController(this.dragSortListView);
      this.dragSortListView.setFloatViewManager(controller);
      this.dragSortListView.setOnTouchListener(controller);
      this.dragSortListView.setDragEnabled(true);
      this.dragSortListView.setDropListener(this.onDrop);
      this.dragSortListView.setAdapter(this.adapter);
      LoaderManager mLoaderManager = this.activity.getSupportLoaderManager();
      // The loader ID is the sport ID plus 600, so each sport has its own ID. For example, sport 3
      // uses loader 603.
      int i = this.sportID + 600;
      // initLoader returns any existing loader with this ID, and forceLoad makes it load again so
      // the list is fetched fresh.
      mLoaderManager.initLoader(i, null, this).forceLoad();
      this.setScreenView();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fr_widget_choose, container, false);
      this.dragSortListView = (DragSortListView)rootView.findViewById(R.id.drag_widget_list);
      return rootView;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onStart() {
      super.onStart();
      App app = (App)this.getActivity().getApplication();
      Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);
      if(tracker != null) {
         ScreenViewTracker.sendScreenView(TrackerWidgetsFragment.class, tracker);
      }

   }

   /**
    * If the key is absent, sportID keeps its default of 0.
    */
   private void initArgs() {
      Bundle args = this.getArguments();
      if(args.containsKey("sportID")) {
         this.sportID = args.getInt("sportID");
      }

   }

   private void setScreenView() {
      SharedPreferences trackerPrefs = this.activity.getSharedPreferences("Screens", 0);
      SharedPreferences.Editor edit = trackerPrefs.edit();
      edit.putBoolean("WidgetScreen", true);
      edit.apply();
   }

   /**
    * Dragging starts only from the drag_handle view, which is also the fling handle. Removal is
    * off and sorting is on, and the floating row has a transparent background.
    */
   private DragSortController buildController(DragSortListView dslv) {
      DragSortController controller = new DragSortController(dslv);
      controller.setDragHandleId(R.id.drag_handle);
      controller.setRemoveEnabled(false);
      controller.setSortEnabled(true);
      Context context = App.getContext();
      Resources res = context.getResources();
      int color = res.getColor(android.R.color.transparent);
      controller.setBackgroundColor(color);
      controller.setDragInitMode(2);
      controller.setFlingHandleId(R.id.drag_handle);
      controller.setRemoveMode(1);
      return controller;
   }

   @Override
   public Loader<List<WidgetSelector>> onCreateLoader(int id, Bundle args) {
      Context context = this.getActivity();
      return new WidgetsSelectorsLoader(context, this.sportID);
   }

   @Override
   public void onLoadFinished(Loader<List<WidgetSelector>> loader, List<WidgetSelector> data) {
      // The old contents are cleared first, so a repeat delivery replaces the list rather than
      // appending to it.
      this.widgets.clear();
      this.widgets.addAll(data);
      this.adapter.notifyDataSetChanged();
   }

   /**
    * Nothing is released here, so the list keeps the last loaded data.
    */
   @Override
   public void onLoaderReset(Loader<List<WidgetSelector>> loader) {
   }
}
