/*
 * Builds and uploads a bug report as one multipart request. For each chosen date it collects files
 * in the "Dorrador" folder on external storage whose names start with that day's file-name prefix,
 * then zips them all in memory. The archive is attached along with the text, device model,
 * platform, app version, SDK level and every picture read through the content resolver. Returns
 * null, so success shows only in execute not throwing.
 */
package com.dorrador.tracknblog.api.async;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.api.http.ZipWrapper;
import com.dorrador.tracknblog.utils.DateFormat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.sanselan.util.IOUtils;
import org.joda.time.DateTime;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class BugReportSender extends ServerRequest<Object> {
    public List<DateTime> dates;
    public List<Uri> pictures;
    public String text;

    public BugReportSender(String text, List<DateTime> dates, List<Uri> pictures) {
        this.dates = dates;
        this.pictures = pictures;
        this.text = text;
    }

    @Override
    public Object execute() throws Exception {
        final File sd = new File(Environment.getExternalStorageDirectory() + File.separator + "Dorrador");

        byte[] archiveBytes = null;
        // With no dates, or no matching files, the request carries no archive part.
        if (!(dates.isEmpty())) {
            ArrayList<File> files = new ArrayList<>();
            for (DateTime date : dates) {
                // Every file whose name starts with this prefix is taken, so several files for one
                // day all go into the archive.
                final String name = DateFormat.getFileName(date);
                //filter files by names for days
                File[] list = sd.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(name);
                    }
                });
                // listFiles returns null when the folder is missing or unreadable; that date then
                // adds nothing.
                if (list != null) {
                    files.addAll(Arrays.asList(list));
                }
            }
            if (!(files.isEmpty())) {
                //zip files to byte array
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(byteArrayOutputStream));
                try {
                    for (File file : files) {
                        byte[] fileBytes = IOUtils.getFileBytes(file);
                        // Entries are named by file name only; if the same file matches two dates,
                        // the second putNextEntry throws ZipException for the duplicate name and
                        // the whole report fails.
                        ZipEntry zipEntry = new ZipEntry(file.getName());
                        zipStream.putNextEntry(zipEntry);
                        zipStream.write(fileBytes);
                        zipStream.closeEntry();
                    }
                } finally {
                    // Closing writes the zip's central directory and flushes the buffered stream,
                    // so toByteArray must come after it.
                    zipStream.close();
                }
                archiveBytes = byteArrayOutputStream.toByteArray();
            }
        }

        //prepare multipart request
        MultipartTypedOutput output = new MultipartTypedOutput();
        output.addPart("text", new TypedString(text));
        output.addPart("model", new TypedString(Build.MODEL));
        output.addPart("platform", new TypedString("Android"));
        // A failure to read the package info only drops the app_version part; the rest of the
        // report is still sent.
        try {
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            output.addPart("app_version", new TypedString(pInfo.versionName));
        } catch (Exception e) {
        }
        output.addPart("os_version", new TypedString(String.valueOf(Build.VERSION.SDK_INT)));
        if (archiveBytes != null) {
            //add zip to request
            output.addPart("archive", new ZipWrapper("application/zip", archiveBytes));
        }
        // pictures must be non-null; each one is copied fully into memory and sent as its own part
        // under the shared name "screenshots", labelled image/jpg whatever its real format.
        for (Uri uri : pictures) {
            //add images to request
            ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
            IOUtils.copyStreamToStream(App.getContext().getContentResolver().openInputStream(uri), imageBytes);
            output.addPart("screenshots", new ImageWrapper("image/jpg", imageBytes.toByteArray()));
        }
        //send request
        ApiRequest.getService().sendReport(output);
        return null;
    }
}
