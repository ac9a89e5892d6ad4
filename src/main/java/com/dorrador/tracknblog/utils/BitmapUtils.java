/*
 * Loads photos addressed by a Uri, turns them upright using their EXIF orientation, downsizes them
 * and writes them back as JPEG, and also sets up the shared image loader. decode picks the
 * content-resolver path or the file path. Both paths open three streams on the same image: one for
 * EXIF orientation, one for reading bounds only, and one for the sampled decode. The sampled
 * result is then rotated. fixImageSync chains these steps: it reads the GPS location, decodes to
 * MAX_TRAINING_SIZE, rewrites the image file with that location and writes a small preview next to
 * it.
 */
package com.dorrador.tracknblog.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.sanselan.util.IOUtils;

public class BitmapUtils {
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("BitmapUtils");
	
	/**
	 * Target size used by fixImageSync: decoding halves the image until one side drops below this
	 * many pixels.
	 */
	public static final int MAX_TRAINING_SIZE = 1200;
	
	public static void setLocation(Uri imagePath, LocationWithSpeed location) {
	}

	public static void createPreview(Bitmap originalBitmap, Uri imagePath) {

		try {
			int newHeight = 200;
			// Aspect ratio as width over height. For a 4000x3000 source this is 1.333, so the
			// second size is round(200/1.333)=150 and the preview is 200 pixels wide by 150 tall.
			float coefficient = originalBitmap.getWidth() / (float) originalBitmap.getHeight();
			int newWidth = Math.round(newHeight / coefficient);
			Bitmap mBitmap =
                    Bitmap.createScaledBitmap(originalBitmap, newHeight, newWidth, false);
			// The preview is written beside the source as its path plus a "_preview" suffix, using
			// the JPEG writer below.
			copy(mBitmap, new File(imagePath.getPath() + "_preview"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void copy(Uri fromUri, Uri toUri) {

		try {
			// Content URIs need the resolver, but the destination is taken as a plain file path
			// from toUri.
			InputStream inStream = App.getContext().getContentResolver().openInputStream(fromUri);
			File dst = new File(toUri.getPath());
			IOUtils.copyStreamToStream(inStream, new FileOutputStream(dst));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compresses to JPEG at quality 80 and overwrites dst; any failure is silently ignored, so the
	 * caller cannot tell whether the file was written.
	 */
	public static void copy(Bitmap srcBitmap, File dst) {

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			byte[] byteArray = stream.toByteArray();
			// toByteArray already returned a separate array, so clearing the buffer does not
			// affect the bytes written below.
			stream.reset();
			OutputStream fileOut = new FileOutputStream(dst);
			fileOut.write(byteArray);
			fileOut.close();
		} catch (Exception e) {
		}
	}

	public static void copy(Bitmap srcBitmap, File dst, Location location) {

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			byte[] byteArray = stream.toByteArray();
			stream.reset();
			// Instead of writing the file directly, hands the JPEG bytes, the target file and the
			// location to GeoTagImage.setExifGPSTag.
			GeoTagImage.setExifGPSTag(byteArray, dst, location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once; the work runs on a new thread with no completion signal, so callers must
	 * not read the rewritten file right after this call.
	 */
	public static void fixImage(final Uri imageUri) {

		Thread runner = new Thread(new Runnable() {
			@Override
			public void run() {
				fixImageSync(imageUri);
			}
		});
		runner.start();
	}

	public static void fixImageSync(final Uri imageUri) {

		// The location must be read before the copy below, because that copy overwrites the file
		// at the same path.
		InputStream inputStream = getInputStream(imageUri);
		Location location = GeoTagImage.getLocation(inputStream);
		Bitmap map = decode(imageUri, MAX_TRAINING_SIZE);
		// Decoding failure leaves the original file and any existing preview untouched.
		if (map == null) { return; }

		copy(map, new File(imageUri.getPath()), location);
		createPreview(map, imageUri);
		// Both writes are done, so the pixel memory can be released here; map must not be used
		// afterward.
		map.recycle();

	}

	public static void saveToGallery(final Uri imageUri) {

		Thread runner = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String folder = Environment.getExternalStoragePublicDirectory(
	                    Environment.DIRECTORY_PICTURES) + File.separator + "Dorrador";
				File dir =  new File(folder);
				dir.mkdirs();
				File imageFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
				
				if (!dir.exists()) {
		            dir.mkdirs();
				}
				// decodeFile reads uri.getPath() directly, so this expects a file-scheme Uri; the
				// gallery copy is limited to roughly 1000 pixels on the sampled side.
				Bitmap bitmap = decodeFile(imageUri, 1000);
				if (bitmap != null) {
					byte[] bitmapBytes = bitmapToBytes(bitmap);
					try {
						IOUtils.writeToFile(bitmapBytes, imageFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		runner.start();
	}

	/**
	 * Encodes as JPEG at quality 80; returns null if Bitmap.compress reports failure, so callers
	 * must check.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 80;
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
			return out.toByteArray();
		} else {
			return null;
		}
	}
	
	public static enum Result {
		SUCCESS, ERROR, WRONG_ORIENTATION, WRONG_SIZE
	}

	/**
	 * Content-resolver counterpart of decodeFile. Each stream is opened separately because every
	 * pass reads its stream to the end and a resolver stream cannot be rewound.
	 */
	public static Bitmap decodeFileFromRes(Uri uri, int maxSize)  {

		Bitmap resultBitmap = null;

		InputStream fis = null;
		InputStream fis2 = null;
		BufferedInputStream matrixStream = null;
		try {
			ContentResolver cr = App.getContext().getContentResolver();
			fis = cr.openInputStream(uri);
			fis2 = cr.openInputStream(uri);
			matrixStream = new BufferedInputStream(cr.openInputStream(uri));
			Matrix m = getRotationMatrix(matrixStream);
			resultBitmap = getScaledBitmap(fis, fis2, maxSize);
			if (resultBitmap != null) {
				resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
						resultBitmap.getHeight(), m, true);
			}
		} catch (OutOfMemoryError e) {
			// retry with a smaller target size
			return decodeFileFromRes(uri, (int) (maxSize / 1.3));
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on success, failure and retry alike. A retry opens its own fresh streams, so
			// these can be closed.
			closeQuietly(fis, fis2, matrixStream);
		}

		return resultBitmap;
	}

	public static Bitmap decode(Uri uri, int size) {
		// getScheme is compared without a null check, so the Uri must carry a scheme.
		if (uri.getScheme().equals("content")) {
			return decodeFileFromRes(uri, size);
		} else {
			return decodeFile(uri, size);
		}
	}

	public static Bitmap decodeFile(Uri uri, int maxSize) {
			Bitmap resultBitmap = null;

			FileInputStream fis2 = null;
			FileInputStream fis = null;
			BufferedInputStream matrixStream = null;
			try {
				fis2 = new FileInputStream(uri.getPath());
				fis = new FileInputStream(uri.getPath());
				matrixStream = new BufferedInputStream(new FileInputStream(uri.getPath()));
				Matrix m = getRotationMatrix(matrixStream);
				resultBitmap = getScaledBitmap(fis, fis2, maxSize);
				if (resultBitmap != null) {
					resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
							resultBitmap.getHeight(), m, true);
				}
			} catch (OutOfMemoryError e) {
				// retry with a smaller target size
				return decodeFile(uri, (int) (maxSize / 1.2));
			} catch (IOException e) {
				return null;
			} finally {
				closeQuietly(fis, fis2, matrixStream);
			}

		return resultBitmap;
	}

	/**
	 * Decodes for a requested width and height rather than a single size. The angle is read first
	 * so that sampling can compare against the upright dimensions.
	 */
	public static Bitmap decodeFileDayBlog(Uri uri, int width, int height) {

		Bitmap resultBitmap = null;

		FileInputStream fis2 = null;
		FileInputStream fis = null;
		BufferedInputStream matrixStream = null;
		try {
			fis2 = new FileInputStream(uri.getPath());
			fis = new FileInputStream(uri.getPath());
			matrixStream = new BufferedInputStream(new FileInputStream(uri.getPath()));
			int angle = getRotationAngle(matrixStream);
			resultBitmap = getScaledBitmapDayBlog(fis, fis2, width, height, angle);
			// A failed decode returns before rotating, since createBitmap needs a real source
			// bitmap.
			if (resultBitmap == null) { return null; }
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
					resultBitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(fis, fis2, matrixStream);
		}

		return resultBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle: 6 gives 90, 3 gives 180 and 8 gives 270.
	 * Any other value, including mirrored orientations, gives 0. Any failure also yields 0, for
	 * example no metadata or no IFD0 directory, where next() throws.
	 */
	private static int getRotationAngle(BufferedInputStream matrixStream) {

		int angle = 0;

		try {
			Metadata metadata = ImageMetadataReader.readMetadata(matrixStream);
			Collection<ExifIFD0Directory> directories = metadata.getDirectoriesOfType(ExifIFD0Directory.class);

			ExifIFD0Directory exifIFD0Directory = directories.iterator().next();
			int value = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
			if (value == 6) {
				angle = 90;
			} else if (value == 3) {
				angle = 180;
			} else if (value == 8) {
				angle = 270;
			} else {
				angle = 0;
			}
		} catch (Exception e) {
		}

		return angle;
	}

	/**
	 * Same mapping as getRotationAngle, but returns a Matrix, and on any failure returns null
	 * instead of a zero rotation.
	 */
	private static Matrix getRotationMatrix(BufferedInputStream matrixStream) {

		int angle = 0;

		try {
			Metadata metadata = ImageMetadataReader.readMetadata(matrixStream);
			Collection<ExifIFD0Directory> directories = metadata.getDirectoriesOfType(ExifIFD0Directory.class);
			ExifIFD0Directory exifIFD0Directory = directories.iterator().next();
			int value = exifIFD0Directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
			if (value == 6) {
				angle = 90;
			} else if (value == 3) {
				angle = 180;
			} else if (value == 8) {
				angle = 270;
			} else {
				angle = 0;
			}
			Matrix m = new Matrix();
			m.postRotate(angle);
			return m;
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap getScaledBitmap(InputStream fis, InputStream fis2, int size) throws OutOfMemoryError {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // pixels, which is why the stream cannot be reused for the real decode.
        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

        // double the sample size while both sides still reach the target size
        int scale = 1;
        // Example: a 4000x3000 source with size 1200 gives scale 2 (2000x1500) and then 4
        // (1000x750), where the loop stops. A source already smaller than size on either side
        // keeps scale 1.
        while (options.outWidth / scale >= size && options.outHeight / scale >= size) {
            scale *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        bitmap = BitmapFactory.decodeStream(fis2, null, options2);

        return bitmap;
    }

	private static Bitmap getScaledBitmapDayBlog(InputStream fis, InputStream fis2, int width, int height, int angle) throws OutOfMemoryError {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		int newImgWidth = imgWidth;
		int newImgHeight = imgHeight;

		// For 90 and 270 degrees the stored image is sideways, so width and height are swapped to
		// compare the upright shape with the request.
		if (angle == 90 || angle == 270) {
			newImgWidth = imgHeight;
			newImgHeight = imgWidth;
		}

		// Each ratio is integer-divided before the cast. A 4000x3000 source asked for 1000x600
		// gives min(4, 5) = 4. If the request is larger than the image, the ratio is 0.
		Double scaleX = Math.min((double) (newImgWidth / width), (double) (newImgHeight / height));
		double scale = scaleX;

		log.debug("outWidth " + options.outWidth);
		log.debug("outHeight " + options.outHeight);

		options = null;

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = (int) scale;
		log.debug("scale " + options2.inSampleSize);
		bitmap = BitmapFactory.decodeStream(fis2, null, options2);

		return bitmap;
	}

	/**
	 * Returns null on any failure, such as a missing file or a missing scheme. The caller owns the
	 * returned stream and must close it.
	 */
	public static InputStream getInputStream(Uri inputUri) {

		try {
			if (inputUri.getScheme().equals("content")) {
				return App.getContext().getContentResolver().openInputStream(inputUri);
			} else {
				return new FileInputStream(inputUri.getPath());
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Checks only the upright dimensions from a bounds-only decode. For example, a 4000x3000 image
	 * with orientation 6 is judged as 3000 wide by 4000 tall, so a minWidth of 3500 gives
	 * WRONG_SIZE.
	 */
	public static Result isPhotoCorrect(Uri uri, int minWidth, int minHeight) {
		Bitmap resultBitmap = null;

		FileInputStream fis = null;
		BufferedInputStream stream = null;
		try {
			fis = new FileInputStream(uri.getPath());
			stream = new BufferedInputStream(new FileInputStream(uri.getPath()));
			int angle = getRotationAngle(stream);
			log.debug("angle " + angle);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			resultBitmap = BitmapFactory.decodeStream(fis, null, options);

			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;

			int newImgWidth = imgWidth;
			int newImgHeight = imgHeight;

			if (angle == 90 || angle == 270) {
				newImgWidth = imgHeight;
				newImgHeight = imgWidth;
			}

			log.debug("imgHeight " + newImgHeight);
			log.debug("imgWidth " + newImgWidth);

			if (newImgWidth < minWidth || newImgHeight < minHeight) {
				return Result.WRONG_SIZE;
			}

			return Result.SUCCESS;

		} catch (OutOfMemoryError e) {
			return Result.ERROR;
		} catch (IOException e) {
			return Result.ERROR;
		} finally {
			closeQuietly(fis, stream);
		}
	}

	/**
	 * Closes each non-null stream on its own, ignoring close errors so that one failure does not
	 * leave the rest open.
	 */
	private static void closeQuietly(InputStream... streams) {
		for (InputStream s : streams) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int angle ) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new rotated bitmap; the passed bitmap is not recycled, so the caller still
		// owns it.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	public static void initImageLoader(Context context) {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
										.build();

		// LIFO order serves the most recently requested image first. Defaults cache in memory and
		// on disk and decode with integer sample sizes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.defaultDisplayImageOptions(defaultOptions)
				.build();

		// The loader is a process-wide singleton that can only be initialized once. It is
		// destroyed first so that a repeat call installs the new configuration instead of keeping
		// the old one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);
	}

	private static byte[] toByteArray(Uri uri, Bitmap srcBitmap)  {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Re-encodes the bitmap as JPEG at quality 80; the original image at uri is then read
			// as a second stream for GeoTagImage.writeExifToStream.
			byte[] byteArray = BitmapUtils.bitmapToBytes(srcBitmap);
			if (uri.getScheme().equals("content")) {
				GeoTagImage.writeExifToStream(App.getContext().getContentResolver().
						openInputStream(uri), byteArray, stream);
			} else {
				GeoTagImage.writeExifToStream(new FileInputStream(uri.getPath()), byteArray, stream);
			}
			// The result comes from what writeExifToStream wrote into stream, not the plain JPEG
			// bytes; any exception along the way yields null.
			byteArray = stream.toByteArray();
			return byteArray;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
