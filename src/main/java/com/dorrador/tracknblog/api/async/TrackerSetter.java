/*
 * Makes sure this device has a tracker on the server registered to the signed-in user, and keeps
 * it in preferences. execute first refreshes page one of the user's trainings, then looks up the
 * stored tracker id on the server, reassigning the owner when it differs. If the lookup fails for
 * any reason but a network error, it drops the stored tracker and registers a newly built one.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Build;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.google.android.gms.maps.MapsInitializer;

import retrofit.RetrofitError;

public class TrackerSetter extends ServerRequest<Tracker>{

    /**
     * Builds a new tracker owned by the signed-in user. The tracker id is derived from a newly
     * generated device id, and the model reads like "X-30" for model X on SDK 30.
     */
    private Tracker createTracker(){
        User me = UserRepo.getInstance().getUser(User.loadUserID());
        Tracker tracker = new Tracker();
        tracker.setDeviceId(Tracker.genDeviceID());
        tracker.setTrackerId(Tracker.genTrackerId(tracker.getDeviceId()));
        tracker.setDeviceType("app13");
        tracker.setOwner(me.getUserId());
        tracker.setName("Android");
        tracker.setModel(Build.MODEL+"-"+Build.VERSION.SDK_INT);
        // A failed package lookup only leaves the version unset.
        try {
            tracker.setVersion(App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionName);
        }catch (Exception e){}
        return tracker;
    }

    @Override
    public Tracker execute() throws Exception{
        MapsInitializer.initialize(App.getContext());
        // Runs synchronously on this thread, so its server calls and local saves finish before the
        // tracker lookup starts.
        TrainingsRequest trainingsRequest = new TrainingsRequest(String.valueOf(User.loadUserID()), 1);
        trainingsRequest.execute();
        String trackerID = "";
        Tracker returnedTracker = null;
        Tracker currentTracker = Tracker.getTrackerPref();
        if (currentTracker!=null)
            trackerID = currentTracker.getTrackerId();
        User me = UserRepo.getInstance().getUser(User.loadUserID());
        try {
            Long ownerID = null;
            returnedTracker = ApiRequest.getService().getTracker(trackerID);
            ownerID = returnedTracker.getOwner();
            // A tracker owned by someone else is taken over: its owner is set to the current user
            // and pushed to the server before being stored.
            if (me.getUserId().equals(ownerID)){
                Tracker.saveInPref(returnedTracker);
                return returnedTracker;
            }else{
                returnedTracker.setOwner(me.getUserId());
                ApiRequest.getService().updateTracker(trackerID, returnedTracker);
                Tracker.saveInPref(returnedTracker);
                return returnedTracker;
            }
        } catch (RetrofitError retrofitError) {
            if (retrofitError.getKind() == RetrofitError.Kind.NETWORK){
                throw retrofitError;
            }else {
                Tracker.clearTracker();
                returnedTracker = createTracker();
                ApiRequest.getService().createTracker(returnedTracker);
                Tracker.saveInPref(returnedTracker);
                return returnedTracker;
            }
        }
    }
}
