package com.dorrador.tracknblog.utils;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.dorrador.tracknblog.App;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.apache.sanselan.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the EXIF GPS position of JPEG photos (Sanselan).
 */
public class GeoTagImage {

    private static final String TAG = "GeoTagImage";

    /**
     * Copies the photo src to the file dst and, when a location is given, writes it as the
     * photo's EXIF GPS position. Failures are logged, not thrown.
     */
    public static void markGeoTagImage(Uri src, Uri dst, Location location) {
        try {
            InputStream in = App.getContext().getContentResolver().openInputStream(src);
            byte[] jpeg = IOUtils.getInputStreamBytes(in);
            in.close();
            File out = new File(dst.getPath());
            if (location != null)
                setExifGPSTag(jpeg, out, location);
            else
                IOUtils.writeToFile(jpeg, out);
        } catch (Exception e) {
            Log.e(TAG, "photo not tagged", e);
        }
    }

    /**
     * Writes the JPEG bytes to dst, keeping their EXIF and setting its GPS position to location
     * (none when location is null).
     */
    public static void setExifGPSTag(byte[] jpeg, File dst, Location location) throws Exception {
        TiffOutputSet outputSet = getOutputSet(getExif(jpeg));
        if (location != null)
            outputSet.setGPSInDegrees(location.getLongitude(), location.getLatitude());
        if (outputSet.getDirectories().isEmpty()) {
            // No EXIF and no position: the bytes go as they are.
            IOUtils.writeToFile(jpeg, dst);
            return;
        }

        OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
        try {
            new ExifRewriter().updateExifMetadataLossless(jpeg, os, outputSet);
        } finally {
            os.close();
        }
    }

    /**
     * @return the EXIF GPS position of the photo in the stream, or null when it has none
     */
    public static Location getLocation(InputStream in) {
        if (in == null)
            return null;
        try {
            TiffImageMetadata exif = getExif(IOUtils.getInputStreamBytes(in));
            TiffImageMetadata.GPSInfo gps = exif == null ? null : exif.getGPS();
            if (gps == null)
                return null;
            Location location = new Location("exif");
            location.setLatitude(gps.getLatitudeAsDegreesNorth());
            location.setLongitude(gps.getLongitudeAsDegreesEast());
            return location;
        } catch (Exception e) {
            Log.e(TAG, "no location read", e);
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes the JPEG bytes to out with the EXIF of the photo src (its GPS position alone when the
     * whole EXIF can't be carried over).
     */
    public static void writeExifToStream(InputStream src, byte[] jpeg, OutputStream out) throws Exception {
        byte[] original = IOUtils.getInputStreamBytes(src);
        src.close();
        TiffImageMetadata exif = getExif(original);
        if (exif == null) {
            out.write(jpeg);
            return;
        }
        try {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            new ExifRewriter().updateExifMetadataLossless(jpeg, whole, exif.getOutputSet());
            whole.writeTo(out);
        } catch (Exception e) {
            TiffOutputSet gpsOnly = new TiffOutputSet();
            TiffImageMetadata.GPSInfo gps = exif.getGPS();
            if (gps != null)
                gpsOnly.setGPSInDegrees(gps.getLongitudeAsDegreesEast(), gps.getLatitudeAsDegreesNorth());
            new ExifRewriter().updateExifMetadataLossless(jpeg, out, gpsOnly);
        }
    }

    public static void writeExifToStream(File src, byte[] jpeg, OutputStream out) throws Exception {
        writeExifToStream(new FileInputStream(src), jpeg, out);
    }

    private static TiffImageMetadata getExif(byte[] jpeg) throws Exception {
        IImageMetadata metadata = Sanselan.getMetadata(jpeg);
        if (metadata instanceof JpegImageMetadata)
            return ((JpegImageMetadata) metadata).getExif();
        return null;
    }

    private static TiffOutputSet getOutputSet(TiffImageMetadata exif) throws Exception {
        TiffOutputSet outputSet = exif == null ? null : exif.getOutputSet();
        return outputSet == null ? new TiffOutputSet() : outputSet;
    }
}
