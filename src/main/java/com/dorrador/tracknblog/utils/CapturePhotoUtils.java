package com.dorrador.tracknblog.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrador.tracknblog.App;

import org.apache.sanselan.util.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts photos taken by the app into the device's gallery.
 */
public class CapturePhotoUtils {

    /**
     * Adds a copy of the JPEG photo at imageUri to the gallery (MediaStore). Failures are logged.
     */
    public static void addImageToGallery(Uri imageUri) {
        ContentResolver cr = App.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageUri.getLastPathSegment());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        try {
            Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null)
                return;
            InputStream in = cr.openInputStream(imageUri);
            OutputStream out = cr.openOutputStream(url);
            IOUtils.copyStreamToStream(in, out);
        } catch (Exception e) {
            Log.e("CapturePhotoUtils", "photo not added to the gallery", e);
        }
    }
}
