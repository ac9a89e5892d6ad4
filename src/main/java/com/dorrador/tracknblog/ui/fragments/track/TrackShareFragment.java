/*
 * Lets the user share a training: a link on Facebook, Twitter, Google+ or any app through the
 * system chooser, a server-side Facebook post of it as a training for some sport codes, and a
 * public/private switch. The track and its owner arrive through the fragment arguments.
 * onCreateView finds the views and wires the share buttons. onActivityCreated then reads the
 * arguments, decides which blocks the current user sees and fills the one-entry public list. Going
 * public asks for confirmation first. setPublic then sends the new privacy to the server and, on
 * success, saves the track locally and redraws the list with a fade.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.social.FacebookWidget;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.DialogClickDispatcher;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.fragments.social.SocialFragment;
import com.dorrador.tracknblog.utils.MyClipboardManager;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusShare;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackShareFragment extends SocialFragment implements
        SocialAdapter.SocialAdapterListener {

    /**
     * Request code for Facebook share results.
     */
    private final static int FACEBOOK_CODE = 22;

    /**
     * Request code for the Google+ share intent. Its result picks the success or error toast.
     */
    private final static int GOOGLE_CODE = 23;

    /**
     * The progress dialog currently on screen, or null. dismissProgressDialog clears it, so a
     * second dismiss does nothing.
     */
    private ProgressDialog prDialog;

    private BaseActivity activity;

    private ListView listPublic;

    /**
     * Backing list for publicAdapter. Each run of loadTrainingData replaces its contents with one
     * widget.
     */
    private List<SocialWidget> publicWidgets = new ArrayList<SocialWidget>();

    private SocialAdapter publicAdapter;

    /**
     * Owner of the training, who may differ from the logged-in user. Links are built from this
     * owner's ID, and the owner-only controls are hidden when the two differ.
     */
    private User trainingUser;

    private View blockPublic, blockShareAsTraining;

    private ScrollView scrollView;

    private Button banShareFitness;

    private Track track;

    /**
     * OK handler for the make-public confirmation shown by onSocialWidgetChecked.
     */
    public DialogInterface.OnClickListener onOkListener = new DialogClickDispatcher(this);

    /**
     * Cancel handler for that confirmation, and OK handler for the error alert after a failed
     * setPublic. It re-sends the track's current privacy, so on success the list is redrawn from
     * the stored state and the switch goes back to match it.
     */
    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            setPublic(!track.getPrivateMode());
        }
    };

    /**
     * Fades the view's alpha from start to end over 200 ms and applies visibility only when the
     * animation ends. A fade-out therefore plays out in full before the view becomes GONE.
     */
    private void fadeAnimation(final View view, float start, float end,
            final int visibility) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", start,
                end);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animator.start();
    }

    /**
     * Stores the track and its owner as Serializable arguments under the keys that initArgs reads
     * back.
     */
    public static TrackShareFragment getInstance(Track track, User user) {
        TrackShareFragment fragment = new TrackShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("training", track);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the training's owner. Example: SERVER_URL + "42/tracks__7" for owner 42 and training 7.
     */
    private String getLink() {
        return ApiRequest.SERVER_URL + trainingUser.getUserId() + "/tracks__"
                + track.getTrainingID();
    }

    /**
     * Leaves track or trainingUser unset when a key is missing, yet onActivityCreated uses both at
     * once.
     */
    private void initArgs() {
        Bundle args = getArguments();
        if (args.containsKey("training")) {
            track = (Track) args.getSerializable("training");
        }
        if (args.containsKey("user")) {
            trainingUser = (User) args.getSerializable("user");
        }
    }

    /**
     * The confirmation was accepted, so this closes the dialog and asks the server to make the
     * track public.
     */
    private void handlePublicConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        setPublic(true);
    }
    
    private void handleFacebookLogIn(View view) {
        // Kept in lastWidget so that onWidgetUpdate can recognise it and post the training once
        // the widget is selected.
        lastWidget = new FacebookWidget(0, 0, 0, 3);
        facebookLogIn(lastWidget);
    }

    private void handleShareFacebook(View view) {
        shareFacebook();
    }

    private void handleShareTwitter(View view) {
        shareTwitter();
    }

    private void handleShareGooglePlus(View view) {
        shareGooglePlus();
    }

    private void handleShareOther(View view) {
        shareOther();
    }

    /**
     * With animate false, as on first display, the public block is shown or hidden at once. With
     * true, as after a privacy change, it fades. The list is then rebuilt with the one widget and
     * resized.
     */
    private void loadTrainingData(boolean animate) {
        SocialWidget wg2 = new SocialWidget(R.string.public_track,
                R.drawable.logo_wg, 0, 1, track,
                null);
        if (animate) {
            setPublicUI(wg2.isSelected());
        } else if (wg2.isSelected()) {
            blockPublic.setVisibility(View.VISIBLE);
        } else {
            blockPublic.setVisibility(View.GONE);
        }
        publicWidgets.clear();
        publicWidgets.add(wg2);
        publicAdapter.notifyDataSetChanged();
        updateListHeight(listPublic, publicAdapter);
    }

    /**
     * The block is made visible before the fade-in so the fade can be seen. The 0 passed is the
     * value of View.VISIBLE, while a fade-out ends by setting GONE.
     */
    private void setPublicUI(boolean selected) {
        if (selected) {
            blockPublic.setVisibility(View.VISIBLE);
            fadeAnimation(blockPublic, 0, 1, 0);
        } else {
            fadeAnimation(blockPublic, 1, 0, View.GONE);
        }
    }

    private void shareOther() {
        String shareText = "http://" + RunConfiguration.protoUrl + "/"
                + trainingUser.getUserId() + "/tracks__" + track.getTrainingID();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share with your friends"));

        // Besides opening the chooser, this copies the same link to the clipboard, and a toast
        // says so.
        MyClipboardManager mcm = new MyClipboardManager();
        mcm.copyToClipboard(App.getContext(), shareText);

        Toast.makeText(getActivity(), R.string.link_copied,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Once the training has been shared, the button is disabled and relabelled so it cannot be
     * posted again from here.
     */
    private void updateFitnessButton() {
        if (track.isShared()) {
            banShareFitness.setEnabled(false);
            banShareFitness.setText(R.string.share_fitness_done);
        } else {
            banShareFitness.setEnabled(true);
            banShareFitness.setText(R.string.share_fitness);
        }
    }

    public void buildAlertDialog(String message, DialogInterface.OnClickListener onOkListener) {
        ViewUtils.showAlert(activity, -1, message, new ViewUtils.DialogButton(
                onOkListener, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
    }

    public void dismissProgressDialog() {
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        // The arguments are read first because track and trainingUser are used just below.
        initArgs();
        FacebookSdk.sdkInitialize(getActivity());
        activity = (BaseActivity) getActivity();
        // The share-as-training block appears only for sport codes 4, 5 and 6. The owner check
        // below may hide it again, so that check must stay after this one.
        int sport= track.getSport();
        if (sport == 5
                || sport == 6
                || sport == 4) {
            blockShareAsTraining.setVisibility(View.VISIBLE);
            updateFitnessButton();
        }
        // Compares the training's owner with the logged-in user held by the base class. For
        // someone else's training, the privacy list and the share-as-training block stay hidden.
        if (!trainingUser.getUserId().equals(user.getUserId())) {
            listPublic.setVisibility(View.GONE);
            blockShareAsTraining.setVisibility(View.GONE);
        }
        setActionBar();

        new Handler();
        // The adapter must exist before loadTrainingData, which notifies it.
        publicAdapter = new SocialAdapter(publicWidgets, this, this, 3);
        listPublic.setAdapter(publicAdapter);
        // The list takes every touch, stops its parent from intercepting it and hands it to
        // scrollView, so dragging over the list scrolls the page.
        listPublic.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                scrollView.onTouchEvent(event);
                return true;
            }
        });
        banShareFitness.setOnClickListener(new TrackShareClickListener(this, 4));
        loadTrainingData(false);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        if (getActivity() != null) {
            // Returns before super, so the base class never receives a Facebook result.
            if (requestCode == FACEBOOK_CODE) {
                return;
            }

            if (requestCode == GOOGLE_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, R.string.google_plus_share_success, Toast.LENGTH_SHORT)
                                .show();
                } else {
                    Toast.makeText(activity, R.string.google_plus_share_error, Toast.LENGTH_SHORT)
                                .show();
                }
            }
        }
        // Reached for every code except FACEBOOK_CODE while attached, and for every code once
        // detached.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle saved) {
        // Views are looked up here, before onActivityCreated uses them. Each share button gets its
        // own action number for TrackShareClickListener.
        View view = inflater.inflate(R.layout.fr_training_share, container,
                false);
        blockPublic = view.findViewById(R.id.block_public);
        blockShareAsTraining = view.findViewById(R.id.block_as_training);
        listPublic = (ListView) view.findViewById(R.id.list_public);
        banShareFitness = (Button) view.findViewById(R.id.btnShareFitness);
        view.findViewById(R.id.btn_share_facebook).setOnClickListener(
                new TrackShareClickListener(this, 0));
        view.findViewById(R.id.btn_share_twitter).setOnClickListener(
                new TrackShareClickListener(this, 1));
        view.findViewById(R.id.btn_share_google).setOnClickListener(
                new TrackShareClickListener(this, 2));
        view.findViewById(R.id.btn_share_other).setOnClickListener(
                new TrackShareClickListener(this, 3));
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        return view;
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean checked) {
        // Only the privacy widget, ID 1, is handled. Going public needs confirmation, while going
        // private is sent at once.
        if (widget.getWidgetID() == 1) {
            if (checked) {
                buildAlertDialog(activity.getString(R.string.from_private_to_public),
                        onOkListener, dismissListener);
            } else {
                setPublic(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        /* Google Analytics */
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);

        // A screen view is sent only when the app can provide a tracker.
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(TrackShareFragment.class, tracker);
        }
    }

    @Override
    public void onTwitterLogin(String token, String secret) {

    }

    @Override
    public void onWidgetUpdate() {
        // A Facebook widget left by handleFacebookLogIn is posted as a training once it is
        // selected and is then dropped. While it is unselected it is kept and nothing happens. In
        // any other case the list is just refreshed.
        if (lastWidget != null && (lastWidget instanceof FacebookWidget)) {
            if (lastWidget.isSelected()) {
                shareFacebookAsTraining(lastWidget);
                lastWidget = null;
            }
        } else {
            publicAdapter.notifyDataSetChanged();
        }
    }

    public void setActionBar() {
        activity.setTitle(R.string.training_share);
    }

    public void setPublic(final boolean visibility) {
        // Only the privacy flag is set on the outgoing track, and it is the inverse of visibility:
        // setPublic(true) sends privateMode false.
        OnlineTrack track_ = new OnlineTrack();
        track_.setPrivateMode(!visibility);
        prDialog = ViewUtils.showProgressDialog(
                getActivity(), R.string.please_wait);
        // Edits the training under the logged-in user's ID. Both IDs are sent as strings.
        ApiRequest.getService().editTraining(String.valueOf(user.getUserId()),
                String.valueOf(track.getTrainingID()), track_, new Callback<OnlineTrack>() {

            @Override
            public void failure(RetrofitError err) {
              // The callbacks skip all UI work if the fragment has left its activity by the time
              // the response arrives.
              if (getActivity() != null) {
                    dismissProgressDialog();
                    int errorCode = ApiRequest.resolveError(err);
                    // The error alert's OK runs dismissListener, which re-sends the privacy
                    // currently stored on the track.
                    buildAlertDialog(activity.getString(errorCode), dismissListener);
                }
            }

            @Override
            public void success(OnlineTrack t, Response arg1) {
                if (getActivity() != null) {
                    dismissProgressDialog();
                    // The local copy changes only after the server accepts. It is then saved, and
                    // the public block fades to match.
                    track.setPrivateMode(!visibility);
                    TrainingRepo.getInstance().saveTraining(track);
                    loadTrainingData(true);
                }
            }
        });
    }

    public void shareFacebook() {
        /* Google Analytics */

        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        // Each share method logs an analytics social hit when a tracker exists, then shares the
        // same getLink URL.
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(App.getContext().getString(R.string.ga_network_facebook))
                    .setAction(App.getContext().getString(R.string.ga_network_action_share_track))
                    .build());
        }

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(getLink())).build();
        ShareDialog.show(this, content);
    }

    public void shareFacebookAsTraining(SocialWidget widget) {
        showProgressDialog();
        // Asks the server to post the training to Facebook under the logged-in user's ID.
        ApiRequest.getService().shareFacebookAsTraining(
                String.valueOf(user.getUserId()),
                String.valueOf(track.getTrainingID()),
                new Callback<com.dorrador.tracknblog.api.http.Response>() {

                    @Override
                    public void failure(RetrofitError arg0) {
                        Toast.makeText(activity, R.string.facebook_share_error, Toast.LENGTH_SHORT)
                                .show();
                        closeProgressDialog();
                        updateFitnessButton();
                        // onWidgetUpdate cleared lastWidget right after starting this request, so
                        // this call only refreshes the list.
                        onWidgetUpdate();
                    }

                    @Override
                    public void success(com.dorrador.tracknblog.api.http.Response arg0, Response arg1) {
                        Toast.makeText(activity,
                                R.string.facebook_share_success,
                                Toast.LENGTH_SHORT).show();
                        // Marks the track as shared and saves it, and updateFitnessButton then
                        // disables the button.
                        track.setShared(true);
                        TrainingRepo.getInstance().saveTraining(track);
                        updateFitnessButton();
                        closeProgressDialog();
                    }
                });
    }

    public void shareGooglePlus() {
        /* Google Analytics */

        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(App.getContext().getString(R.string.ga_network_google_plus))
                    .setAction(App.getContext().getString(R.string.ga_network_action_share_track))
                    .build());
        }
        /* Google Share */

        Intent shareIntent = new PlusShare.Builder(activity)
                .setType("text/plain")
                .setContentUrl(Uri.parse(getLink()))
                .getIntent();
        try {
            // Started for a result so that onActivityResult can show a success or error toast. If
            // no app handles the intent, nothing happens.
            startActivityForResult(shareIntent, GOOGLE_CODE);
        } catch (ActivityNotFoundException e) {

        }
    }

    public void shareTwitter() {
        /* Google Analytics */

        Tracker tracker = ((App) activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.send(new HitBuilders.SocialBuilder()
                    .setNetwork(App.getContext().getString(R.string.ga_network_twitter))
                    .setAction(App.getContext().getString(R.string.ga_network_action_share_track))
                    .build());
        }
        /* Twitter Share */

        new TweetComposer.Builder(getActivity())
                .text(getLink()).show();
    }

    public void showProgressDialog(int message) {
        prDialog = ViewUtils.showProgressDialog(activity, message);
    }

    /**
     * Sets the list's layout height to the first row's measured height times the row count, plus
     * one divider between each pair of rows. This assumes every row is as tall as the first.
     * Example: 3 rows of 60 px with a 2 px divider give 180 + 4 = 184. With no rows the sum is
     * minus one divider height.
     */
    public void updateListHeight(ListView list, SocialAdapter adapter) {
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        if (!adapter.isEmpty()) {
            View listItem = adapter.getView(0, null, list);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight = listItem.getMeasuredHeight() * adapter.getCount();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + list.getDividerHeight()
                * (adapter.getCount() - 1);
    }

    /**
     * Two-button alert labelled OK and Cancel by default. If label IDs are passed, the first two
     * replace those labels, so at least two must be given.
     */
    public void buildAlertDialog(String message, DialogInterface.OnClickListener listener1,
            DialogInterface.OnClickListener listener2, int... buttons) {

        int ok = R.string.ok, cancel = R.string.cancel;
        if (buttons.length > 0) {
            ok = buttons[0];
            cancel = buttons[1];
        }

        ViewUtils.showAlert(activity, -1, message, new ViewUtils.DialogButton(listener1, ok,
                1), new ViewUtils.DialogButton(listener2,
                cancel, 2));
    }

    /**
     * Static entry points that forward to the private handlers, so code outside the class can
     * trigger them with only a fragment reference.
     */
    public static void facebookLogInClicked(TrackShareFragment fragment, View view) {
        fragment.handleFacebookLogIn(view);
    }

    public static void onPublicConfirmClicked(TrackShareFragment fragment, DialogInterface dialog,
            int which) {
        fragment.handlePublicConfirm(dialog, which);
    }

    public static void shareFacebookClicked(TrackShareFragment fragment, View view) {
        fragment.handleShareFacebook(view);
    }

    public static void shareGooglePlusClicked(TrackShareFragment fragment, View view) {
        fragment.handleShareGooglePlus(view);
    }

    public static void shareOtherClicked(TrackShareFragment fragment, View view) {
        fragment.handleShareOther(view);
    }

    public static void shareTwitterClicked(TrackShareFragment fragment, View view) {
        fragment.handleShareTwitter(view);
    }

}
