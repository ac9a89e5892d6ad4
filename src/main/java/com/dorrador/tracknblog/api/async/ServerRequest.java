/*
 * Base type for the app's server calls: each subclass does its work synchronously in execute. The
 * nested RequestResult carries the returned value with a status code and any RetrofitError. It
 * maps that code to a message string resource and can show it as a short toast.
 */
package com.dorrador.tracknblog.api.async;

import android.content.Context;
import android.widget.Toast;

import com.dorrador.tracknblog.R;

import retrofit.RetrofitError;

public abstract class ServerRequest<T> {
    /**
     * Status codes held in RequestResult.resultCode; getErrorText maps them to message resources.
     */
    public static final int AUTH_ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int SUCCESS = 2;
    public static final int VALIDATION_ERROR = 3;
    public static final int SERVER_ERROR = 4;
    public static final int APP_ERROR = 5;

    /**
     * Runs the request on the calling thread and either returns its value or throws. Several
     * subclasses return null when a step yields nothing.
     */
    public abstract T execute() throws Exception;

    public static class RequestResult<T>{
        public int resultCode;
        public T result;
        public RetrofitError error;

        public RequestResult(T result, int resultCode) {
            this.result = result;
            this.resultCode = resultCode;
        }

        public RetrofitError getError() {
            return error;
        }

        public RequestResult(T result, int resultCode, RetrofitError error) {
            this.result = result;
            this.resultCode = resultCode;
            this.error = error;
        }

        /**
         * Returns a string resource id, not text. VALIDATION_ERROR and SERVER_ERROR share
         * server_error, and any code outside the four listed, such as APP_ERROR (5), falls to
         * app_error.
         */
        public int getErrorText() {
            int errorCode = R.string.server_error;
            switch (resultCode){
                case AUTH_ERROR:
                    errorCode = R.string.auth_error;
                    break;
                case NETWORK_ERROR:
                    errorCode = R.string.network_error;
                    break;
                case VALIDATION_ERROR:
                case SERVER_ERROR:
                    errorCode = R.string.server_error;
                    break;
                default:
                    errorCode = R.string.app_error;
            }
            return errorCode;
        }

        public T getResult() {
            return result;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Looks up the resource id for the current code and shows it as a short toast in the given
         * context.
         */
        public void resolveToast(Context context){
            int error = getErrorText();
            if (error!=0)
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        public void setResult(T result) {
            this.result = result;
        }
    }
}
