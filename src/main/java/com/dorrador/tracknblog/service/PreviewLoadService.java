package com.dorrador.tracknblog.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the map preview image of each given training into the image cache, one intent at a
 * time on the IntentService worker thread, so the lists and the training screen show them at
 * once and offline.
 */
public class PreviewLoadService extends IntentService {

    public static final String KEY_PREVIEWS = "previews";

    public PreviewLoadService() {
        super("previews");
    }

    /**
     * Trainings without a preview image are left out.
     */
    public static Intent getStartIntent(List<OnlineTrack> tracks) {
        ArrayList<String> urls = new ArrayList<>();
        for (OnlineTrack track : tracks) {
            if (!TextUtils.isEmpty(track.getPreviewImage())) {
                urls.add(UrlResolver.getImageUrl(track.getPreviewImage()));
            }
        }
        Intent intent = new Intent(App.getContext(), PreviewLoadService.class);
        intent.putStringArrayListExtra(KEY_PREVIEWS, urls);
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null || !ImageLoader.getInstance().isInited()) {
            return;
        }
        List<String> urls = intent.getStringArrayListExtra(KEY_PREVIEWS);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // A preview that fails to load is skipped; the screens fall back to drawing the path.
            if (ImageLoader.getInstance().loadImageSync(url) == null) {
                Log.d("PreviewLoadService", "preview not loaded: " + url);
            }
        }
    }
}
