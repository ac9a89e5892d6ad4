/*
 * Offers two actions for one track, each behind a confirmation dialog: asking the server to e-mail
 * its IGS file, and deleting it. The track arrives as a serialized argument. On save it is written
 * back into the same arguments as JSON, and initArgs tells the two forms apart by type.
 * onActivityCreated loads the user, whose id the IGS request needs. The Retrofit callback only
 * updates the UI while the fragment still has an activity.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Stub;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackSettingsFragment extends Fragment {

    public BaseActivity activity;

    public User user;

    public View btnDeleteTraining;
    public View btnGetIGSFile;
    public View btnSaveLocal;

    public Track track;

    /**
     * Stores the track as Serializable; after a save the same key holds a JSON string instead.
     */
    public static TrackSettingsFragment getInstance(Track training){
        TrackSettingsFragment fragment = new TrackSettingsFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("training", training);

        fragment.setArguments(bundle);

        return fragment;
    }

    private void initArgs(){
        Bundle bundle = getArguments();

        if (bundle.containsKey("training"))
            // A value saved by saveToBundle is JSON; this screen opens for online tracks only.
            track = bundle.get("training") instanceof String ? TempSaver.getObject(bundle.getString("training"), OnlineTrack.class) : (Track) bundle.getSerializable("training");
    }

    /**
     * Positive-button handlers close their dialog before running the action, so the dialog is gone
     * before deleteTraining finishes the activity.
     */
    public DialogInterface.OnClickListener onDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            deleteTraining();
        }
    };

    public DialogInterface.OnClickListener onSendListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            sendAsFileTraining();
        }
    };

    public DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public void setActionBar()
    {
        activity.setTitle(R.string.training_settings);
    }

    /**
     * Needs the views from onCreateView. Offline tracks hide the IGS button, and both buttons open
     * a confirmation dialog before doing anything.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (BaseActivity) getActivity();

        initArgs();
        setActionBar();

        user = UserRepo.getInstance().getUser(User.loadUserID());
        handler = new Handler();

        if (track instanceof OfflineTrack){
            btnGetIGSFile.setVisibility(View.GONE);
        }

        btnGetIGSFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildAlertDialog(activity.getString(R.string.get_igs_file_dialog), onSendListener, dismissListener, R.string.yes, R.string.no);
            }
        });

        btnDeleteTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildAlertDialog(activity.getString(R.string.delete_training_dialog), onDeleteListener, dismissListener, R.string.delete, R.string.cancel);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_training_settings, container, false);

        btnGetIGSFile = v.findViewById(R.id.btn_get_igs);
        btnSaveLocal = v.findViewById(R.id.btn_save_local);
        btnDeleteTraining = v.findViewById(R.id.btn_delete_training);

        return v;
    }

    /**
     * Writes JSON rather than a Serializable under the same key; initArgs checks for a String to
     * read it back.
     */
    private void saveToBundle(Bundle bundle){
        bundle.putString("training", TempSaver.getJson(track));
    }

    /**
     * State lives in the fragment's arguments, so a recreated fragment rebuilds the track through
     * initArgs; outState gets nothing of its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveToBundle(getArguments());
    }

    /**
     * Deletes through the repository, posts a SyncEvent for the track, then closes the hosting
     * activity.
     */
    public void deleteTraining(){
        TrainingRepo.getInstance().deleteTrack(track);
        EventBus.getBus().post(new SyncEvent(track, true, true));

        getActivity().finish();
    }

    /**
     * Sends the user and training ids as strings, with Stub as the body. On failure, the server's
     * own message is shown when it can be parsed. Otherwise the message is a string resource
     * chosen by ApiRequest.resolveError.
     */
    public void sendAsFileTraining(){
        showProgressDialog(R.string.please_wait);

        ApiRequest.getService().sendToEmailIGS("" + user.getUserId(), "" + track.getTrainingID(), new Stub(), new Callback<Object>() {
            @Override
            public void failure(RetrofitError error) {
                // The callback can arrive after the fragment is detached; with no activity the
                // result is dropped.
                if (getActivity() != null) {
                    dismissProgressDialog();
                    com.dorrador.tracknblog.api.models.Error err = ApiRequest.getServerError(error);

                    if (err != null)
                        buildAlertDialog(err.getMsg(), dismissListener);
                    else {
                        int errEsId = ApiRequest.resolveError(error);

                        buildAlertDialog(activity.getString(errEsId), dismissListener);
                    }
                }
            }

            @Override
            public void success(Object object, Response response) {
                if (getActivity() != null) {
                    dismissProgressDialog();

                    buildAlertDialog(activity.getString(R.string.igs_success), dismissListener);
                }
            }
        });
    }

    /**
     * Replaces prDialog without dismissing an earlier one; each call is paired with
     * dismissProgressDialog in the request callbacks.
     */
    public void showProgressDialog(int msg)
    {
        prDialog = ViewUtils.showProgressDialog(activity, msg);
    }

    public void dismissProgressDialog()
    {
        if(prDialog!= null)
        {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    public void buildAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        ViewUtils.showAlert(activity, -1, msg, new ViewUtils.DialogButton(listener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
    }

    /**
     * textId is read as a positive then a negative label, e.g. (R.string.yes, R.string.no); with
     * none, OK and Cancel are used. When any ids are given, both must be.
     */
    public void buildAlertDialog(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, int... textId) {
        int posTextId = R.string.ok;
        int negTextId = R.string.cancel;

        if (textId.length > 0){
            posTextId = textId[0];
            negTextId = textId[1];
        }
        ViewUtils.showAlert(activity, -1, msg, new ViewUtils.DialogButton(okListener, posTextId, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton(cancelListener, negTextId, ViewUtils.DialogButton.NEGATIVE));
    }

    /**
     * Shows the message with a single Yes button bound to okListener.
     */
    public void buildAlertSendDialog(String msg, DialogInterface.OnClickListener okListener) {
        ViewUtils.showAlert(activity, -1, msg, new ViewUtils.DialogButton(okListener, R.string.yes, ViewUtils.DialogButton.POSITIVE));
    }

    /**
     * prDialog is null whenever no progress dialog is showing; handler is created in
     * onActivityCreated.
     */
    public ProgressDialog prDialog;
    public Handler handler;

    /**
     * Reports a screen view each time the fragment starts, when a tracker is available.
     */
    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null){
            ScreenViewTracker.sendScreenView(TrackSettingsFragment.class, tracker);
        }
    }
}
