/*
 * Shows the tracking-interval settings screen and stores the user's choice in the private
 * "MyPreferences" SharedPreferences. onCreateView binds the four text views, then
 * onActivityCreated reads the stored free-flight interval, fills the interval and traffic-estimate
 * labels from two parallel string arrays and attaches click listeners. A chosen dialog row is
 * saved under PREF_FREE_FLY_TI or PREF_COMP_TI as a 1-based position, and its labels are updated
 * at once. While the live tracker service runs, the buttons lose focus and a click shows an alert
 * instead of a dialog.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {

	/**
	 * Both keys hold a 1-based position in R.array.timeIntervals, so 1 means the first entry.
	 */
	public static final String PREF_COMP_TI = "compTimeInterval";
	public static final String PREF_FREE_FLY_TI = "freeFlyTimeInterval";

	public MainActivity activity;
	private TextView compTimeInterval;
	private TextView freeFlyTimeInterval;
	private TextView txtContestEst;
	private TextView txtTrainingsEst;
	/**
	 * Traffic estimates from R.array.trafficSize are read at the same index as
	 * R.array.timeIntervals, so both arrays must keep the same order and length.
	 */
	private List<String> traffic;
	/**
	 * This is sampled once in onActivityCreated and is not updated if the service starts or stops
	 * while this screen is open.
	 */
	private boolean isServiceRunning = false;

	private SharedPreferences sharedPreferences;

	public SettingsFragment() {
	}

    private void buildAlertMessage(String message) {
        ViewUtils.showAlert(activity, -1, message);
    }

	/**
	 * The picker opens with the first row preselected, whatever is stored under PREF_COMP_TI.
	 */
	private void clickCompTimeInterval() {

		if (activity != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setSingleChoiceItems(R.array.timeIntervals, 0, new SettingsDialogListener(this, 1));
			builder.show();
		}
	}
	
	private void clickFreeFlyTimeInterval() {

		// The stored value is 1-based and defaults to 1, so a stored 3 preselects row index 2. It
		// is read before the activity check and needs sharedPreferences from onActivityCreated.
		int chosenItem = sharedPreferences.getInt(PREF_FREE_FLY_TI, 1);
		
		if (activity != null) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setSingleChoiceItems(R.array.timeIntervals, chosenItem - 1, new SettingsDialogListener(this, 0));
			builder.show();
		}
	}

	/**
	 * Only focusability is removed. The click handlers below check isServiceRunning themselves and
	 * show the alert.
	 */
	private void disableButtons() {
		compTimeInterval.setFocusable(false);
		freeFlyTimeInterval.setFocusable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views used below were bound in onCreateView, which runs earlier in the fragment
		// lifecycle.
		traffic = Arrays.asList(getResources().getStringArray(R.array.trafficSize));
		activity = (MainActivity) getActivity();
		activity.setTitle(R.string.accuracy);
		activity.setKeyListener(new BackKey());
		activity.findViewById(R.id.main).setBackgroundResource(R.color.settings_bg);

		isServiceRunning = ParaglidingService.isLiveTrackerRunning(activity);

		String[] items = getResources().getStringArray(R.array.timeIntervals);
		sharedPreferences = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

		//трафик Live Trainings
		int freeFlyInterval =  sharedPreferences.getInt(PREF_FREE_FLY_TI, 1);
		// A stored 2 shows items[1] and traffic.get(1). A stored value of 0, or one above the
		// array length, would throw.
		txtTrainingsEst.setText(traffic.get(freeFlyInterval - 1));
		freeFlyTimeInterval.setText(items[freeFlyInterval - 1]);
		freeFlyTimeInterval.setOnClickListener(new SettingsClickListener(this, 0));

		// Contest Live траффик
		txtContestEst.setText(traffic.get(0));
        // The competition row always shows the first interval and its traffic estimate, and the
        // view is set disabled.
        compTimeInterval.setEnabled(false);
		compTimeInterval.setText(items[0]);
		compTimeInterval.setOnClickListener(new SettingsClickListener(this, 1));

		if (isServiceRunning) {
			disableButtons();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.a_settings, container, false);
		TextView trainingView = (TextView) view.findViewById(R.id.free_icon);
		TextView competitionView = (TextView) view.findViewById(R.id.comp_icon);
		trainingView.setTypeface(RetinaIconsFont.getInstance());
		competitionView.setTypeface(RetinaIconsFont.getInstance());
		
		freeFlyTimeInterval = (TextView)view.findViewById(R.id.btn_free_settings_ti);
		compTimeInterval = (TextView)view.findViewById(R.id.btn_comp_settings_ti);
		txtContestEst = (TextView)view.findViewById(R.id.contest_traffic);
		txtTrainingsEst = (TextView)view.findViewById(R.id.trainings_traffic);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Restores the shared activity background and drops the back-key hook before the view
		// goes, so other screens do not inherit them.
		activity.findViewById(R.id.main).setBackgroundResource(R.color.white);
		activity.setKeyListener(null);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		//GA tracker
		App application = (App) getActivity().getApplication();
		Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
		if (tracker != null) {
			// A screen view is sent only when the application returns a tracker.
			ScreenViewTracker.sendScreenView(SettingsFragment.class, tracker);
		}
	}

	//NestedClasses-------------------------------------------------------------------------------------------------------------------

	public class BackKey implements MainActivity.KeyListener {

		private BackKey() {
		}

		@Override
		public boolean onKeyPressed(int keycode, KeyEvent event) {
			if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (activity.isMenuShowing()) {
					activity.onBackPressed();
					return false;
				} else {
					activity.showMenu();
					return true;
				}
			} else {
				return false;
			}
		}
	}

	//Обработчики сгенеренные лямбдой
    public static void freeFlyIntervalChosen(SettingsFragment object, DialogInterface dialog, int item) {
        // This static forwarder passes the dialog and the chosen row to the private handler,
        // letting listener objects outside this class reach it.
        object.onFreeFlyIntervalChosen(dialog, item);
    }

    private void onFreeFlyIntervalChosen(DialogInterface dialog, int item) {
        // Dialog rows are 0-based and stored values are 1-based. Picking the third row (item 2)
        // shows items[2] and traffic.get(2) and stores 3.
        int chosenValue = item + 1;
        String[] items = getResources().getStringArray(R.array.timeIntervals);
        txtTrainingsEst.setText(traffic.get(item));
        freeFlyTimeInterval.setText(items[chosenValue - 1]);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_FREE_FLY_TI, chosenValue);
        // apply() writes asynchronously. The labels are already updated, so the dialog can close
        // at once.
        editor.apply();
        dialog.dismiss();
    }
    
    public static void freeFlyIntervalClicked(SettingsFragment object, View v) {
        object.onFreeFlyIntervalClicked(v);
    }

    private void onFreeFlyIntervalClicked(View v) {
        // A running tracker gets an alert; otherwise the picker opens, as for the competition row.
        if (isServiceRunning) {
            buildAlertMessage(getResources().getString(R.string.settings_server_message));
        } else {
            clickFreeFlyTimeInterval();
        }
    }

    public static void compIntervalClicked(SettingsFragment object, View v) {
        object.onCompIntervalClicked(v);
    }
    
    private void onCompIntervalClicked(View v) {
        if (isServiceRunning) {
            buildAlertMessage(getResources().getString(R.string.settings_server_message));
        } else {
            clickCompTimeInterval();
        }
    }

    public static void compIntervalChosen(SettingsFragment object, DialogInterface dialog, int item) {
        object.onCompIntervalChosen(dialog, item);
    }

	private void onCompIntervalChosen(DialogInterface dialog, int item) {

		// Unlike the free-flight case, no traffic label is updated here. Item 0 stores 1.
		int chosenItem = item + 1;
		String[] items = getResources().getStringArray(R.array.timeIntervals);
		compTimeInterval.setText(items[chosenItem - 1]);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_COMP_TI, chosenItem);
		editor.apply();
        dialog.dismiss();
	}
    //NestedClasses.
}
