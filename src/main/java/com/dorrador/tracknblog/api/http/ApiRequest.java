/*
 * Builds the single Retrofit client used for every API call and maps its failures to something the
 * UI can use. The static initializer calls createService when the class loads, so service is ready
 * before first use, and getService rebuilds it if the field has been set to null. Each request
 * passes through ApiRequestInterceptor for the auth header, and bodies go through the shared Gson
 * setup. Failures pass through the error handler, which on a 403 clears the token and asks the
 * main activity to log out. resolveError and getError then turn a RetrofitError into a message
 * resource or a parsed error body.
 */
package com.dorrador.tracknblog.api.http;

import android.util.Log;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.GsonConfig;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.gson.Gson;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class ApiRequest {
    public static ApiService service;
    public static final String SERVER_URL = RunConfiguration.apiUrl;
    /**
     * API_URL appends api to SERVER_URL with no separator, and service paths such as /user/auth
     * are appended after that, giving SERVER_URL + api/user/auth.
     */
    public static final String API_URL = SERVER_URL + "api";

    static {
        createService();
    }

    private static void createService() {
        Gson gson = GsonConfig.buildDefaultJson();
        service = new RestAdapter.Builder()
                .setRequestInterceptor(new ApiRequestInterceptor())
                .setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                // A 403 means the stored token is no longer valid: drop it and log the user out
                if (cause.getResponse() != null && cause.getResponse().getStatus() == 403) {
                    Log.d("ApiRequest", "Logout, Request url:" + cause.getUrl());
                    Token.clearToken();
                    MainActivity activity = MainActivity.getActivity();
                    // With no live MainActivity, only the token is cleared.
                    if (activity != null) {
                        activity.logOut();
                    }
                }
                // Returning the original error means callers still see the failure after a 403
                // logout.
                return cause;
            }
        })
                .setEndpoint(API_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(gson))
                .build().create(ApiService.class);
    }

    /**
     * service is public and not final, so it can be nulled elsewhere; this rebuilds it in that
     * case.
     */
    public static ApiService getService() {
        if (service == null) {
            createService();
        }
        return service;
    }

    /**
     * A network failure is checked first. Otherwise a 503 maps to server_error and a 404 to
     * request_error. Anything else maps to undef_error, such as a 3xx or an error that has no
     * response.
     */
    public static int resolveError(RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return R.string.network_error;
        }
        if (error.getResponse() != null) {
            if (error.getResponse().getStatus() >= 500) {
                return R.string.server_error;
            }
            if (error.getResponse().getStatus() >= 400) {
                return R.string.request_error;
            }
        }
        return R.string.undef_error;
    }

    public static com.dorrador.tracknblog.api.models.Error getServerError(RetrofitError error) {
        return getError(error, com.dorrador.tracknblog.api.models.Error.class);
    }

    /**
     * Parses the error response body as JSON into classOfT, and returns null for network errors.
     * The catch also turns a missing response, a body that is not a TypedByteArray, or malformed
     * JSON into null.
     */
    public static <T> T getError(RetrofitError error, Class<T> classOfT) {
        if (error.getKind() != RetrofitError.Kind.NETWORK) {
            try {
                TypedByteArray body = (TypedByteArray) error.getResponse().getBody();
                // The bytes are decoded with the platform default charset.
                String json = new String(body.getBytes());
                Gson gson = GsonConfig.buildDefaultJson();
                return gson.fromJson(json, classOfT);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
