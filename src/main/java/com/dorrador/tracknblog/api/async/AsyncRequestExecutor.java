/*
 * Runs one ServerRequest on a daemon background thread and hands its outcome to a listener on the
 * main thread. run calls execute and maps the result or the thrown error to a RequestResult
 * status: success, network, server, validation, app error, or -1 when nothing else applies. It
 * then posts a Runnable to the main-looper handler. The listener is held only weakly, so if it has
 * been collected the result is dropped without notice. The helpers read an error body as text and
 * return the first value of its JSON.
 */
package com.dorrador.tracknblog.api.async;

import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.api.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class AsyncRequestExecutor<T> extends Thread {
    /**
     * Weak so a pending request does not keep its caller alive; it is checked for null when the
     * result is delivered.
     */
    public WeakReference<RequestListener> listener;
    public ServerRequest<T> request;
    /**
     * Error body text stored by run for non-network Retrofit errors; the instance getMessage
     * parses it afterwards.
     */
    public String response;
    public Handler handler;

    public AsyncRequestExecutor(RequestListener activity, ServerRequest<T> request) {
        this.listener = new WeakReference<>(activity);
        this.request = request;
        setDaemon(true);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the first value of the JSON error body, or null when the body is missing or
     * unreadable or has no entries; slurp reads it in 1024-char chunks.
     */
    public static String getMessage(RetrofitError e) {
        String response;
        try {
            response = slurp(e.getResponse().getBody().in(), 1024);
        } catch (Exception e2) {
            return null;
        }
        Map<String, String> values = JsonParser.getValues(response);

        Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
        if (it.hasNext()) {
            return it.next().getValue();
        }
        return null;
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of bufferSize chars and closes the reader in
     * finally; an IOException stops the read and returns whatever was collected so far, possibly
     * an empty string.
     */
    public static String slurp(InputStream in, int bufferSize) {
        final char[] buffer = new char[bufferSize];
        final StringBuilder out = new StringBuilder();
        try {
            final Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                while (true) {
                    int rsz = reader.read(buffer, 0, buffer.length);
                    if (rsz < 0) {
                        break;
                    }
                    out.append(buffer, 0, rsz);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        return out.toString();
    }

    @Override
    public void run() {
        ServerRequest.RequestResult result = null;
        try {
            T data = request.execute();
            result = new ServerRequest.RequestResult<T>(data, ServerRequest.SUCCESS);
        } catch (RetrofitError e) {
            // The -1 result set here is replaced by the branches below and survives only if
            // reading the error response below throws.
            if (e.getCause() instanceof InterruptedIOException) {
                result = new ServerRequest.RequestResult<T>(null, -1);
            }
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                result = new ServerRequest.RequestResult<T>(null, ServerRequest.NETWORK_ERROR, e);
            } else {
                try {
                    e.printStackTrace();
                    response = slurp(e.getResponse().getBody().in(), 1024);
                    // Status 500 and above counts as a server error; any other HTTP status, such
                    // as 400 or 422, counts as a validation error.
                    if (e.getResponse().getStatus() >= 500) {
                        String tmpResp = new String(((TypedByteArray) e.getResponse().getBody()).getBytes());
                        result = new ServerRequest.RequestResult<T>(null, ServerRequest.SERVER_ERROR, e);
                    } else {
                        result = new ServerRequest.RequestResult<T>(null, ServerRequest.VALIDATION_ERROR, e);
                    }
                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
            // Any other exception, including the TimeoutException from the location wait, is
            // wrapped as an unexpected RetrofitError with APP_ERROR status.
            result = new ServerRequest.RequestResult<T>(null, ServerRequest.APP_ERROR, RetrofitError.unexpectedError(null, e));
            e.printStackTrace();
        }
        // Reached when the error response could not be read; -1 marks an unclassified failure so
        // the listener still receives a result.
        if (result == null) {
            result = new ServerRequest.RequestResult<T>(null, -1);
        }
        final ServerRequest.RequestResult<T> finalResult = result;
        // Delivery runs on the main thread, so listeners may update the UI directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RequestListener l = AsyncRequestExecutor.this.listener.get();
                if (l != null) {
                    l.onRequestComplete(request, finalResult);
                }
            }
        });
    }

    /**
     * Instance form of the static getMessage, working on the response that run stored from the
     * error body.
     */
    public String getMessage() {
        Map<String, String> values = JsonParser.getValues(this.response);
        Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
        if (it.hasNext()) {
            return it.next().getValue();
        }
        return null;
    }

    /**
     * Called on the main thread with the original request, so one listener can tell several
     * requests apart.
     */
    public interface RequestListener {
        void onRequestComplete(ServerRequest request, ServerRequest.RequestResult requestResult);
    }

}
