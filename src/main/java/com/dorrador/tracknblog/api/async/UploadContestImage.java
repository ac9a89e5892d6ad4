/*
 * Uploads a photo to a contest day together with a description. The file is decoded with
 * BitmapUtils, turned into bytes, and has EXIF data from the original file written into the output
 * stream. It is then sent as a JPEG body. execute returns false when the file is missing, cannot
 * be decoded or fails to encode, and true once the upload call returns.
 */
package com.dorrador.tracknblog.api.async;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.GeoTagImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UploadContestImage extends ServerRequest<Boolean> {
    public String contestID;
    public String dayID;
    public String desc;
    public Uri imageUri;

    public UploadContestImage(Uri imageUri, String desc, String contestID, String dayID) {
        this.imageUri = imageUri;
        this.contestID = contestID;
        this.dayID = dayID;
        this.desc = desc;
    }


    @Override
    public Boolean execute() {

        // The URI's path is used as a local file path, so it must name an existing file.
        File imageFile = new File(imageUri.getPath());
        if (!imageFile.exists()){
            return false;
        }

        Bitmap imageBmp = BitmapUtils.decodeFileDayBlog(imageUri, 700, 350);
        if (imageBmp==null){
            return false;
        }
        byte[] result = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] bytes = BitmapUtils.bitmapToBytes(imageBmp);
            GeoTagImage.writeExifToStream(new File(imageUri.getPath()),bytes, stream);
            result = stream.toByteArray();
            imageBmp.recycle();
            stream.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result==null)
            return false;

        ImageWrapper wrapper = new ImageWrapper("image/JPEG", result);
        ApiRequest.getService().uploadContestImage(contestID, dayID, wrapper, desc);
        return true;
    }
}
