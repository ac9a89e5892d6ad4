/*
 * Wraps image bytes for multipart upload, always reporting hello.jpg as the filename whatever
 * mimeType is given.
 */
package com.dorrador.tracknblog.api.http;

import retrofit.mime.TypedByteArray;

public class ImageWrapper extends TypedByteArray {
    public ImageWrapper(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }

    @Override
    public String fileName() {
        return "hello.jpg";
    }
}
