/*
 * Declares the app's REST API for Retrofit, which turns each annotated method into an HTTP call on
 * API_URL using the interceptor, error handler and Gson converter set up in ApiRequest. A method
 * whose last parameter is a Callback runs asynchronously and returns void; every other method
 * blocks the calling thread, returns the converted body and throws RetrofitError on failure.
 * Several endpoints come in both forms, or as overloads that differ only in optional query
 * parameters or in id types. Path values are inserted in their string form, so a Long id and the
 * equal String id produce the same URL.
 */
package com.dorrador.tracknblog.api.http;

import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.api.models.ChangePass;
import com.dorrador.tracknblog.api.models.ContestDetails;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.api.models.Events;
import com.dorrador.tracknblog.api.models.FacebookFitness;
import com.dorrador.tracknblog.api.models.FacebookRequestResult;
import com.dorrador.tracknblog.api.models.FeedResults;
import com.dorrador.tracknblog.api.models.OAuthToken;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.api.models.Stub;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.api.models.UserEvents;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.api.models.Version;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.CheckInStatus;
import com.dorrador.tracknblog.models.Follower;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.models.TrackerID;
import com.dorrador.tracknblog.models.XCPath;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

public interface ApiService {
    /**
     * Each auth call posts its body as JSON and returns a Token parsed from the reply.
     */
    @POST("/user/auth")
    Token postCredentials(@Body Credentials credentials);

    @POST("/user/auth/facebook")
    Token postFacebookToken(@Body SocialUserRegister register);

    @POST("/user/auth/twitter")
    Token postTwitterToken(@Body SocialUserRegister register);

    @POST("/user/auth/google-plus")
    Token postGoogleToken(@Body SocialUserRegister register);

    /**
     * Sends exactly the same request as postGoogleToken: same path, same body type.
     */
    @POST("/user/auth/google-plus")
    Token postGoogle2Token(@Body SocialUserRegister register);

    /**
     * A MultipartTypedOutput body is written as is rather than through Gson, and the raw
     * retrofit.client.Response comes back unconverted for the caller to inspect.
     */
    @POST("/reports")
    retrofit.client.Response sendReport(@Body MultipartTypedOutput data);


    @POST("/user/register")
    Token register(@Body UserRegister userRegister);

    @POST("/user/change_password")
    Token changePass(@Body ChangePass changePass);

    @POST("/user/reset_password")
    Response resetPassword(@Body UserRegister userRegister);

    /**
     * Sync and async variants of the same GET. The Callback form delivers the User or a
     * RetrofitError through the callback instead of returning or throwing.
     */
    @GET("/user/profile")
    void getMyProfile(Callback<User> callback);

    @GET("/user/profile")
    User getMyProfile();

    @GET("/user/{userID}")
    void getProfile(@Path("userID") String userID, Callback<User> callback);

    @GET("/user/{userID}")
    User getProfile(@Path("userID") String userID);

    @PATCH("/user/{userID}")
    User changeProfile(@Path("userID") String userID, @Body UserRegister userRegister);

    /**
     * Multipart PATCH with a single avatar part; if an ImageWrapper is passed, its fixed fileName
     * becomes the part's filename.
     */
    @Multipart
    @PATCH("/user/{userID}")
    Response uploadProfileImage(@Path("userID") String userID, @Part("avatar") TypedByteArray avatar);

    @POST("/user/profile/social/facebook")
    void connectUserFacebook(@Body com.dorrador.tracknblog.api.models.Token token, Callback<FacebookRequestResult> callback);

    /**
     * The String body goes through Gson, so it is sent as a quoted JSON string rather than raw
     * text; the other disconnect calls work the same way.
     */
    @POST("/user/profile/social/facebook/disconnect")
    void disconnectUserFacebook(@Body String token, Callback<Response> callback);

    @POST("/user/profile/social/twitter")
    void connectUserTwitter(@Body OAuthToken oauth, Callback<FacebookRequestResult> callback);

    @POST("/user/profile/social/twitter/disconnect")
    void disconnectUserTwitter(@Body String token, Callback<Response> callback);

    @POST("/user/profile/social/google-plus")
    void connectUserGoogle(@Body com.dorrador.tracknblog.api.models.Token text, Callback<FacebookRequestResult> callback);

    @POST("/user/profile/social/google-plus/disconnect")
    void disconnectUserGoogle(@Body String text, Callback<Response> callback);

    @GET("/user/search")
    SearchResults getSearchResults(@Query("query") String query, @Query("page") Integer page);

    /**
     * All four /user lookups hit the same endpoint and differ only in the filter sent:
     * social_backend plus social_uid, followed_by, follows, or email.
     */
    @GET("/user")
    SearchResults findUser(@Query("social_backend") String socialBackend, @Query("social_uid") String socialUID);

    @GET("/user")
    SearchResults getUserFollows(@Query("followed_by") String followedBy);

    @GET("/user")
    SearchResults getUserFollowers(@Query("follows") String follows);

    @GET("/user")
    SearchResults findUser(@Query("email") String email);

    /**
     * Posts a Delete body to the user's follow action and delivers the resulting Follower
     * asynchronously; postLike sends a Delete body in the same way.
     */
    @POST("/user/{userID}/follow")
    void postFollowUser(@Path("userID") String userID, @Body Delete delete, Callback<Follower> callback);


    /**
     * The scope is fixed in the annotation; Retrofit keeps query text written into the path.
     */
    @GET("/user/contests?scope=next-events")
    List<UserEvents> getUserEvents();

    @GET("/user/current_contest")
    List<Contest> listContest();

    @GET("/user/current_task")
    Race getCurrentTask();

    @GET("/contest/{contestID}/tasks")
    List<Race> getTasks(@Path("contestID") String contestID);

    /**
     * Check-in status is read with GET and started with POST on the same path, the POST carrying a
     * TrackerID body.
     */
    @GET("/contest/{contestID}/checkin")
    CheckInStatus getCheckIn(@Path("contestID") String contestID);

    @POST("/contest/{contestID}/checkin")
    Response postStartCheckIn(@Path("contestID") String contestID, @Body TrackerID tracker);

    /**
     * Trackers are created by POST, then updated with PATCH or fetched by the id in the path.
     */
    @POST("/tracker")
    Tracker createTracker(@Body Tracker tracker);

    @PATCH("/tracker/{trackerID}")
    Tracker updateTracker(@Path("trackerID") String trackerID, @Body Tracker tracker);

    @GET("/tracker/{trackerID}")
    Tracker getTracker(@Path("trackerID") String trackerID);

    /**
     * The date goes into the path as the caller formats it, URL-encoded like every path value;
     * getParagliderDay, getMessages and postMessage take it the same way.
     */
    @GET("/contest/{contestID}/day/{date}")
    Day getDay(@Path("contestID") String contestID, @Path("date") String date);

    @GET("/contest/{contestID}")
    Contest getContest(@Path("contestID") String contestID);

    /**
     * Takes a Long id where the other contest calls take a String; both become the same path
     * segment.
     */
    @GET("/contest/{contestID}/info")
    ContestDetails getEventDetails(@Path("contestID") Long contestID);

    /**
     * Each xsearch scope has an overload with and without sport. Page and sport are appended after
     * the fixed scope, so getCurrentEvents(2, 1) requests
     * /contest/xsearch?scope=current-events&page=2&sport=1.
     */
    @GET("/contest/xsearch?scope=current-events")
    Events getCurrentEvents(@Query("page") Integer page, @Query("sport") Integer sport);

    @GET("/contest/xsearch?scope=current-events")
    Events getCurrentEvents(@Query("page") Integer page);

    @GET("/contest/xsearch?scope=current-leagues")
    Events getCurrentLeagues(@Query("page") Integer page, @Query("sport") Integer sport);

    @GET("/contest/xsearch?scope=current-leagues")
    Events getCurrentLeagues(@Query("page") Integer page);

    @GET("/contest/xsearch?scope=next-events")
    Events getUpcomingEvents(@Query("page") Integer page, @Query("sport") Integer sport);

    @GET("/contest/xsearch?scope=next-events")
    Events getUpcomingEvents(@Query("page") Integer page);

    /**
     * Fetches participant details for the whole contest; getParagliderDay narrows this to one day
     * with an extra date segment.
     */
    @GET("/contest/{contestID}/participants/{personID}")
    Paraglider getParaglider(@Path("contestID") String contestID, @Path("personID") String personID);

    @GET("/contest/{contestID}/day/{date}/participants/{personID}")
    Paraglider getParagliderDay(@Path("contestID") String contestID, @Path("date") String date, @Path("personID") String personID);

    /**
     * mobile=true is fixed in the path for the chat fetch, while posting to the same chatroom path
     * omits it.
     */
    @GET("/contest/{contestID}/chatroom/{date}?mobile=true")
    List<Message> getMessages(@Path("contestID") String contestID, @Path("date") String date);

    @POST("/contest/{contestID}/chatroom/{date}")
    void postMessage(@Path("contestID") String contestID, @Path("date") String date, @Body Message message, Callback<Message> callback);

    @GET("/user/{userID}/training/{trainingID}/comment")
    List<TrainingComment> getTrainingComments(@Path("userID") String userID, @Path("trainingID") String trainingID);

    @GET("/user/{userID}/training/{trainingID}/liked_this")
    SearchResults getUserTrainingLikes(@Path("userID") String userID, @Path("trainingID") String trainingID, @Query("page") Integer page);

    @POST("/user/{userID}/training/{trainingID}/comment")
    void postTrainingComment(@Path("userID") String userID, @Path("trainingID") String trainingID, @Body TrainingComment comment, Callback<TrainingComment> callback);

    /**
     * sport is part of this signature but may be null to leave it out of the query.
     */
    @GET("/user/{userID}/training")
    TrainingResults getTrainings(@Path("userID") String userID, @Query("page") Integer page, @Query("sport") Integer sport);

    @GET("/feed/user")
    ActionResults getFeed(@Query("page") Integer page);

    @GET("/feed/news")
    ActionResults getNews(@Query("page") Integer page);

    /**
     * Longitude comes before latitude in the path: lon 30.5 and lat 50.4 give
     * /trainings_around/30.5,50.4.
     */
    @GET("/trainings_around/{lon},{lat}")
    FeedResults getAround(@Path("lon") double lon, @Path("lat") double lat, @Query("page") Integer page);

    /**
     * Sync and async fetches of one training. editTraining below also comes in both forms, with
     * the sync one taking a Long trainingID.
     */
    @GET("/user/{userID}/training/{trainingID}")
    OnlineTrack getTraining(@Path("userID") String userID, @Path("trainingID") String trainingID);

    @GET("/user/{userID}/training/{trainingID}")
    void getTraining(@Path("userID") String userID, @Path("trainingID") String trainingID, Callback<OnlineTrack> callback);

    @PATCH("/user/{userID}/training/{trainingID}")
    OnlineTrack editTraining(@Path("userID") String userID, @Path("trainingID") Long trainingID, @Body Track track);

    @PATCH("/user/{userID}/training/{trainingID}")
    void editTraining(@Path("userID") String userID, @Path("trainingID") String trainingID, @Body Track track, Callback<OnlineTrack> callback);

    /**
     * Returns Object, so Gson yields a generic structure for the reply rather than a model.
     */
    @DELETE("/user/{userID}/training/{trainingID}")
    Object deleteTraining(@Path("userID") Long userID, @Path("trainingID") Long trainingID);

    /**
     * Looks up a training by track id instead of training id.
     */
    @GET("/user/{userID}/training/by_track_id/{trackID}")
    OnlineTrack getTrainingByTrackID(@Path("userID") String userID, @Path("trackID") String trackID);

    @POST("/user/{userID}/training/{trainingID}/like")
    OnlineTrack postLike(@Path("userID") String userID, @Path("trainingID") String trainingID, @Body Delete delete);

    @POST("/user/{userID}/training/{trainingID}/share/facebook")
    Response shareFacebookAsTraining(@Path("userID") String userID, @Path("trainingID") String trainingID, @Body FacebookFitness body);

    @POST("/user/{userID}/training/{trainingID}/share/facebook")
    void shareFacebookAsTraining(@Path("userID") String userID, @Path("trainingID") String trainingID, Callback<Response> callback);

    @POST("/user/{userID}/training/{trainingID}/share/twitter")
    Response shareTwitter(@Path("userID") String userID, @Path("trainingID") String trainingID);

    /**
     * Multipart photo upload. uploadImage also sends an order part, while uploadTrainingImage
     * sends only the image; both return an OnlineTrackImage.
     */
    @Multipart
    @POST("/user/{userID}/training/{trainingID}/photo")
    OnlineTrackImage uploadImage(@Path("userID") Long userID, @Path("trainingID") String trainingID, @Part("image") TypedByteArray image, @Part("order") int order);

    @Multipart
    @POST("/user/{userID}/training/{trainingID}/photo")
    void uploadTrainingImage(@Path("userID") String userID, @Path("trainingID") String trainingID, @Part("image") TypedByteArray image, Callback<OnlineTrackImage> callback);

    /**
     * Contest day photos use a separate add_photo action, which takes an image part and a
     * description part.
     */
    @Multipart
    @POST("/contest/{contestID}/day/{dayID}/add_photo")
    Response uploadContestImage(@Path("contestID") String contestID, @Path("dayID") String dayID, @Part("image") TypedByteArray image, @Part("description") String description);

    /**
     * editPhoto PATCHes the photo's JSON and deletePhoto removes it. Ids are Long in the sync
     * forms and String in the async editPhoto.
     */
    @PATCH("/user/{userID}/training/{trainingID}/photo/{photoID}")
    OnlineTrackImage editPhoto(@Path("userID") Long userID, @Path("trainingID") String trainingID, @Path("photoID") Long photoID, @Body OnlineTrackImage imageJson);

    @PATCH("/user/{userID}/training/{trainingID}/photo/{photoID}")
    void editPhoto(@Path("userID") String userID, @Path("trainingID") String trainingID, @Path("photoID") String photoID, @Body OnlineTrackImage imageJson, Callback<OnlineTrackImage> callback);

    @DELETE("/user/{userID}/training/{trainingID}/photo/{photoID}")
    OnlineTrackImage deletePhoto(@Path("userID") Long userID, @Path("trainingID") String trainingID, @Path("photoID") Long photoID);

    /**
     * Returns a raw retrofit.client.Response, so the track body is not run through Gson and the
     * caller reads its bytes directly.
     */
    @GET("/user/{userID}/training/{trainingID}/track")
    retrofit.client.Response getTrainingTrack(@Path("userID") String userID, @Path("trainingID") String trainingID);

    @GET("/user/{userID}/training/{trainingID}/xc_route")
    XCPath getXCRoute(@Path("userID") String userID, @Path("trainingID") String trainingID);

    /**
     * Posts a Stub JSON body to the email_file action; the reply is delivered as an untyped
     * Object.
     */
    @POST("/user/{userID}/training/{trainingID}/email_file")
    void sendToEmailIGS(@Path("userID") String userID, @Path("trainingID") String trainingID, @Body Stub body, Callback<Object> callback);


    @GET("/user/{userID}/training/{trainingID}/photo")
    List<OnlineTrackImage> getTrainingImages(@Path("userID") String userID, @Path("trainingID") String trainingID);

    @GET("/mobile_version/android")
    void getLastVersion(Callback<Version> callback);

    @GET("/time/unixtime")
    Response getTime();

    /**
     * Returned as a JsonObject, so the summary is not mapped to a model and callers read its
     * fields by name.
     */
    @GET("/user/{userID}/training_summary")
    JsonObject getTrainingSummary(@Path("userID") String userID);

    @GET("/user/{userID}/training_summary")
    void getTrainingSummary(@Path("userID") String userID, Callback<JsonObject> callback);
}
