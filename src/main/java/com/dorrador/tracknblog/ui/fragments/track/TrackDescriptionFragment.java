/*
 * Edits a track's description, or story, in a single text field and saves it locally when the
 * accept action in the options menu is chosen. The track arrives as a Serializable argument and is
 * read back in onActivityCreated to fill the editor. On save it is written to the same arguments
 * bundle, so a recreated fragment finds it under the same key. Saving goes through TrainingRepo
 * and then leaves the screen with a back press. The options menu is handed to the activity while
 * the fragment is shown and cleared when its view is destroyed.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackDescriptionFragment extends Fragment{

    private BaseActivity activity;

    private EditText editText;
    private Track track;

    private ProgressDialog prDialog;

    /**
     * Dismisses the dialog and then leaves the screen; a listener for buildAlertDialog.
     */
    public DialogInterface.OnClickListener onBackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.onBackPressed();
        }
    };

    /**
     * Only closes the dialog, leaving the editor open.
     */
    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public static TrackDescriptionFragment getInstance(Track track)
    {
        TrackDescriptionFragment fragment = new TrackDescriptionFragment();

        Bundle extras = new Bundle();
        extras.putSerializable("training", track);
        fragment.setArguments(extras);

        return fragment;
    }

    private void initArgs()
    {
        Bundle args = getArguments();

        if(args.containsKey("training"))
        {
            track = (Track) args.getSerializable("training");
        }
    }


    /**
     * Uses the same key and Serializable form that initArgs expects, so no type check is needed
     * there.
     */
    private void saveToBundle(Bundle bundle)
    {
        bundle.putSerializable("training", track);
    }

    /**
     * Order matters: the text is read and the keyboard hidden before the save, and the back press
     * comes last, after the track is stored.
     */
    private void setDescription()
    {
        App app = (App) activity.getApplication();
        Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);

        if (tracker != null)
        {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(App.getContext().getString(R.string.ga_cat_track))
                            .setAction(App.getContext().getString(R.string.ga_action_edit_story))
                            .build()
            );
        }

        String description = editText.getText().toString();

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // The description is set on the Track returned by createOffline, and that object is saved;
        // the track field itself is left unchanged.
        Track tr = TrainingRepo.getInstance().createOffline(track);
        tr.setDescription(description);

        TrainingRepo.getInstance().saveTraining(tr);

        // Leaves the editor once the track is saved, with no confirmation dialog.
        getActivity().onBackPressed();
    }

    public void buildAlertDialog(String message, DialogInterface.OnClickListener listener)
    {
        // A single positive button runs the listener, which must dismiss the dialog itself, as
        // both listeners above do.
        ViewUtils.showAlert(activity, -1, message,
                new ViewUtils.DialogButton(listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
    }

    public void dismissProgressDialog()
    {
        if(prDialog != null)
        {
            prDialog.dismiss();
            // Clearing the field makes a repeated call do nothing.
            prDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Set before anything else because setActionBar and later callbacks use it; editText is
        // already inflated, since onCreateView runs before this.
        activity = (BaseActivity) getActivity();
        initArgs();

        editText.setText(track.getDescription());

        setActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.accept_content, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fr_editor, container, false);

        editText = (EditText) root.findViewById(R.id.edit_text);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Undoes the setMenu call made in onPrepareOptionsMenu.
        activity.clearMenu();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();

        // Returns early when nothing has focus, since there is then no window token to hide the
        // keyboard from.
        if(focus == null)
        {
            return;
        }

        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_accept:
                setDescription();
            break;

            default:
                // Returning false lets the activity or other fragments handle menu items this
                // fragment does not own.
                return false;
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Bundle args = getArguments();
        saveToBundle(args);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        App app = (App) getActivity().getApplication();
        Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);

        if (tracker != null)
        {
            ScreenViewTracker.sendScreenView(TrackDescriptionFragment.class, tracker);
        }
    }

    public void setActionBar()
    {
        activity.setTitle(R.string.training_story);
    }

    public void showProgressDialog()
    {
        // Replaces the field with the dialog ViewUtils returns, for dismissProgressDialog to
        // close.
        prDialog = ViewUtils.showProgressDialog(activity, R.string.please_wait);
    }
}
