/*
 * Lists the user's social accounts and lets each one be connected or disconnected by checking or
 * unchecking its row. onCreateView finds the list. onActivityCreated runs after the base class has
 * built the login clients and started a profile load, then wraps the shared widgets list in an
 * adapter and fills it. The adapter reports each toggle to onSocialWidgetChecked, which starts a
 * base-class login or calls disconnect. Disconnects share one server callback that unselects
 * lastWidget and reloads the profile, and the profile's result calls onWidgetUpdate to redraw the
 * list.
 */
package com.dorrador.tracknblog.ui.fragments.social;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.SocialAdapter;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.Response;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class SocialAccountFragment extends SocialFragment implements SocialAdapter.SocialAdapterListener {
    private ListView listView;
    private SocialAdapter adapter;
    private BaseActivity activity;
    /**
     * Backing list of the adapter; loadWidgets clears and refills this same object so the adapter
     * keeps its reference.
     */
    private List<SocialWidget> widgets = new ArrayList<>();

    /**
     * One callback serves all three disconnect requests and reads lastWidget, so disconnect must
     * set lastWidget before sending. On success the progress dialog stays open until
     * updateProfile's callback closes it.
     */
    private Callback<Response> disconnectCallback = new Callback<Response>() {
        @Override
        public void success(Response response, retrofit.client.Response response2) {
            lastWidget.setSelected(false);
            updateProfile();
        }

        @Override
        public void failure(RetrofitError error) {
            Toast.makeText(activity, ApiRequest.resolveError(error), Toast.LENGTH_SHORT).show();
            closeProgressDialog();
        }
    };

    /**
     * The dialog is shown and lastWidget is recorded before any request. Widget IDs other than 3,
     * 5 and 6 match no case and send no request.
     */
    public void disconnect(SocialWidget widget) {
        showProgressDialog();
        lastWidget = widget;
        switch (widget.getWidgetID()) {
            case 3: // Facebook
                LoginManager.getInstance().logOut();
                ApiRequest.getService().disconnectUserFacebook("",
                        disconnectCallback);
                break;
            case 5: // Twitter
                ApiRequest.getService().disconnectUserTwitter("",
                        disconnectCallback);
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
                break;
            case 6: // Google
                ApiRequest.getService().disconnectUserGoogle("", disconnectCallback);
                // The Google client is touched only when it exists and is connected.
                if (mGoogleApiClient != null) {
                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                        invalidateGoogleToken();
                    }
                }
                break;
        }
    }

    /**
     * Needs the adapter to exist, since it notifies it after refilling the list.
     */
    public void loadWidgets() {
        widgets.clear();
        widgets.addAll(SocialWidgetManager.getWidgetsNoPublic());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.social_accounts_title);
        // The adapter must be created before loadWidgets, which calls notifyDataSetChanged on it.
        adapter = new SocialAdapter(widgets, this, this, 1);
        listView.setAdapter(adapter);
        loadWidgets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_social_accounts, container, false);
        listView = (ListView) view.findViewById(R.id.list_social);
        return view;
    }

    @Override
    public void onSocialWidgetChecked(SocialWidget widget, boolean checked) {
        // Checking a row starts that service's login, and each login path ends in onWidgetUpdate.
        // Unchecking a row disconnects it.
        if (checked) {
            switch (widget.getWidgetID()) {
                case 3: // Facebook
                    facebookLogIn(widget);
                    break;
                case 5: // Twitter
                    twitterLogin(widget);
                    break;
                case 6: // Google
                    Log.d("Google widget", "checked");
                    googleLogin(widget);
                    break;
            }
        } else {
            disconnect(widget);
        }
    }

    // Analytics screen name
    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(SocialAccountFragment.class, tracker);
        }
    }

    /**
     * Called by the base class after each login, failure or profile load, so the list shows the
     * current selection.
     */
    @Override
    public void onWidgetUpdate() {
        super.onWidgetUpdate();
        adapter.notifyDataSetChanged();
    }
}
