/*
 * Wraps archive bytes for multipart upload, always reporting archive.zip as the part's filename.
 */
package com.dorrador.tracknblog.api.http;

import retrofit.mime.TypedByteArray;

public class ZipWrapper extends TypedByteArray {
    public ZipWrapper(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }

    @Override
    public String fileName() {
        return "archive.zip";
    }
}
