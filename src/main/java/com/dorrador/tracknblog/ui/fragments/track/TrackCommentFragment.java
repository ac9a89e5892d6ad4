/*
 * Shows the comments on a track and lets the user post new ones, optionally addressed to the
 * author of a tapped comment. The arguments hold the track, the user and, optionally, the
 * comments. onActivityCreated reads them, wires the views from onCreateView, and fetches comments
 * through an AsyncRequestExecutor only when the list starts empty. The fetched list and each
 * posted comment both go into the one comments list that backs the adapter. On save the same
 * arguments bundle is overwritten with JSON strings, which initArgs tells apart from the
 * Serializable values put there by getInstance.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.CommentAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingCommentsRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives the comment-list fetch result through onRequestComplete and taps on a comment through
 * onClick(TrainingComment).
 */
public class TrackCommentFragment extends Fragment implements AsyncRequestExecutor.RequestListener, CommentAdapter.CommentClickListener
{
    private Track track;
    private User user;

    private List<TrainingComment> comments = new ArrayList<>();
    /**
     * Recipient of the reply being typed; onClick sets it, and it is cleared before sending when
     * the text no longer starts with commentResponse.
     */
    private Long responseUserID;
    private String commentResponse;

    private CommentAdapter adapter;
    private Button btnSend;
    private EditText edMessage;

    private ListView listView;

    private BaseActivity activity;

    private ProgressDialog prDialog;

    public static TrackCommentFragment getInstance(Track track, User user, List<TrainingComment> comments)
    {
        TrackCommentFragment fragment = new TrackCommentFragment();

        Bundle extras = new Bundle();
        extras.putSerializable("training", track);
        extras.putSerializable("user", user);

        if (comments != null)
        {
            // Wrapped in an ArrayList because putSerializable takes a Serializable and the List
            // type alone is not one.
            extras.putSerializable("comments", new ArrayList<>(comments));
        }

        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Leaves "comments" out, so the fragment starts with an empty list and loads the comments from
     * the server.
     */
    public static TrackCommentFragment getInstance(Track track, User user)
    {
        TrackCommentFragment fragment = new TrackCommentFragment();

        Bundle extras = new Bundle();
        extras.putSerializable("training", track);
        extras.putSerializable("user", user);

        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * A missing key leaves its field unchanged, so without "comments" the list stays the empty
     * ArrayList it was created as. A value saved by saveToBundle is JSON and is read back as JSON.
     */
    private void initArgs()
    {
        Bundle args = getArguments();

        if(args.containsKey("training"))
        {
            // After a restore the track comes back as an OnlineTrack parsed from JSON, whatever
            // Track subtype getInstance received.
            track = args.get("training") instanceof String ? TempSaver.getObject(args.getString("training"), OnlineTrack.class) : (Track) args.getSerializable("training");
        }

        if(args.containsKey("user"))
        {
            user = args.get("user") instanceof String ? TempSaver.getObject(args.getString("user"), User.class) : (User) args.getSerializable("user");
        }

        if(args.containsKey("comments"))
        {
            comments = args.get("comments") instanceof String ? TempSaver.getObjects(args.getString("comments"), TrainingComment.class) : (List<TrainingComment>) args.getSerializable("comments");
        }
    }

    /**
     * Writes JSON strings under the same keys getInstance uses, so initArgs must check for a
     * String before casting to a Serializable type.
     */
    private void saveToBundle(Bundle bundle)
    {
        bundle.putString("training", TempSaver.getJson(track));
        bundle.putString("user", TempSaver.getJson(user));

        if(comments != null)
        {
            bundle.putString("comments", TempSaver.getJson(comments));
        }
    }

    public void closeProgressDialog()
    {
        // Does nothing until showProgressDialog has run once.
        if(prDialog != null)
        {
            prDialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Must run first, because the send handler, the adapter and the initial fetch all read
        // track, user or comments.
        initArgs();

        activity = (BaseActivity) getActivity();

        // Resizes the layout when the keyboard opens so the input row stays visible; onDestroyView
        // switches back to pan mode.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setActionBar();

        btnSend.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String content = edMessage.getText().toString();

                if(content.isEmpty())
                {
                    ViewUtils.showAlert(activity, -1, activity.getString(R.string.message_empty));
                }
                else
                {
                    // Drops the recipient when the text no longer starts with the tapped author's
                    // prefix. For example, tapping a comment by "Ann Lee" sets the prefix
                    // "@Ann_Lee "; if that prefix is deleted, the comment is posted with no
                    // recipient.
                    if ((commentResponse == null) || (!content.startsWith(commentResponse)))
                    {
                        responseUserID = null;
                    }

                    showProgressDialog();

                    App app = (App) activity.getApplication();
                    Tracker tracker = app.getTracker(App.TrackerName.APP_TRACKER);

                    if (tracker != null)
                    {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(App.getContext().getString(R.string.ga_cat_track))
                                .setAction(App.getContext().getString(R.string.ga_action_add_comment))
                                .build()
                        );
                    }

                    TrainingComment comment = new TrainingComment();
                    comment.setToUserID(responseUserID);
                    comment.setText(content);

                    // Both IDs are sent as strings, and both callback branches close the progress
                    // dialog shown above.
                    ApiRequest.getService().postTrainingComment(
                            String.valueOf(user.getUserId()),
                            String.valueOf(track.getTrainingID()),
                            comment,
                            new Callback<TrainingComment>()
                            {
                                @Override
                                public void success(TrainingComment tn, Response response)
                                {
                                    closeProgressDialog();
                                    edMessage.setText("");

                                    // Keeps the track's comment counter in step with the list
                                    // without refetching.
                                    track.setNumComments(track.getNumComments() + 1);

                                    // Appends the comment object the server returned rather than
                                    // the one built locally.
                                    comments.add(tn);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void failure(RetrofitError error)
                                {
                                    closeProgressDialog();

                                    // Maps the Retrofit error to a string resource id used as the
                                    // alert text.
                                    int resId = ApiRequest.resolveError(error);
                                    showAlert(activity.getString(resId));
                                }
                            });
                }
            }
        });

        // Focus plus an implicit keyboard request opens the editor ready for typing.
        edMessage.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edMessage, InputMethodManager.SHOW_IMPLICIT);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                TrainingComment comment = (TrainingComment) adapter.getItem(i);
                onClick(comment);
            }
        });

        // Built before any fetch can finish, so onRequestComplete always has an adapter to notify.
        adapter = new CommentAdapter(comments, activity);
        listView.setAdapter(adapter);
        adapter.setListener(this);

        // Comments passed through getInstance or restored from the bundle are shown as they are;
        // only an empty list triggers a fetch.
        if(comments.isEmpty())
        {
            TrainingCommentsRequest request = new TrainingCommentsRequest(String.valueOf(user.getUserId()), String.valueOf(track.getTrainingID()));
            AsyncRequestExecutor executor = new AsyncRequestExecutor(this, request);
            executor.start();
        }
    }

    @Override
    public void onClick(TrainingComment comment)
    {
        // Marks the tapped comment's author as the recipient and prepends "@" plus the name with
        // spaces turned to underscores, then moves the cursor to the end. Each tap prepends again,
        // so two taps give two prefixes.
        responseUserID = comment.getUser().getUserId();
        commentResponse = "@" + comment.getUser().getFullName().replace(" ", "_") + " ";
        edMessage.setText(commentResponse + edMessage.getText());
        edMessage.setSelection(edMessage.length());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fr_training_comment, container, false);

        btnSend = (Button) root.findViewById(R.id.btn_send);
        edMessage = (EditText) root.findViewById(R.id.edit_message);
        listView = (ListView) root.findViewById(R.id.comments_list);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();

        // With no focused view the method returns before restoring SOFT_INPUT_ADJUST_PAN, so the
        // window keeps the resize mode.
        if(focus == null)
        {
            return;
        }

        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result)
    {
        // Ignores results that arrive after the fragment has left its activity, since the code
        // below uses the activity.
        if(getActivity() == null)
        {
            return;
        }

        closeProgressDialog();

        if (request instanceof TrainingCommentsRequest)
        {
            if (result.getResultCode() == ServerRequest.SUCCESS)
            {
                // Replaces the contents in place, keeping the same list object the adapter was
                // built with.
                comments.clear();
                comments.addAll((List<TrainingComment>) result.getResult());
                adapter.notifyDataSetChanged();
            }
            else
            {
                // On failure, resolveToast reports the error through the activity and the list
                // stays as it was.
                result.resolveToast(activity);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // State goes into the arguments bundle rather than outState, so it comes back through
        // getArguments and initArgs when the fragment is recreated.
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
            // The screen view is reported only when the app provides a tracker.
            ScreenViewTracker.sendScreenView(TrackCommentFragment.class, tracker);
        }
    }

    public void setActionBar()
    {
        activity.setTitle(R.string.add_comments);
    }

    public void showAlert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showProgressDialog()
    {
        // Creates a new dialog on every call, and the field keeps only the latest one for
        // closeProgressDialog.
        prDialog = new ProgressDialog(activity);
        prDialog.setMessage(activity.getString(R.string.please_wait));
        prDialog.setCancelable(false);
        prDialog.show();
    }
}
