/*
 * Feeds a drag-and-drop photo grid for a finished training. Each list entry is either a photo or,
 * for a null entry, an add-photo tile that also serves as the drop target for deleting. Local
 * photos get the grid's own touch, click and long-click handlers so they can be dragged, while
 * remote photos only display. Reorders and removals change the list on the UI thread, then hand a
 * copy of it to TrainingRepo on a new thread. The constructor reconfigures the process-wide
 * ImageLoader with a decoder that reads EXIF rotation, so any other code sharing that loader gets
 * this setup too.
 */
package com.dorrador.tracknblog.adapters;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.dragndrop.DeleteZone;
import com.dorrador.tracknblog.dragndrop.DragController;
import com.dorrador.tracknblog.dragndrop.DynGridView;
import com.dorrador.tracknblog.dragndrop.GridViewImageWrapper;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DropImageAdapter extends BaseAdapter implements DynGridView.Changeable {

    public static final int COLUMNS_COUNT = 6;

    public LayoutInflater inflater;
    public List<TrackImage> objs;
    public DragController controller;
    /**
     * Held weakly so the adapter does not keep the fragment alive; it is dereferenced with get()
     * when the add tile is clicked or an item is removed.
     */
    public WeakReference<TrainingDoneFragment> fr;
    public DynGridView gv;

    public DisplayImageOptions defaultOptions;
    public ImageLoader loader;
    public ImageLoaderConfiguration config;

    /**
     * Read through getEdit; setEdit also redraws the grid.
     */
    public boolean edit = false;

    public DropImageAdapter(TrainingDoneFragment fr, List<TrackImage> objs, DragController controller, DynGridView gv) {
        this.fr = new WeakReference<TrainingDoneFragment>(fr);
        this.inflater = LayoutInflater.from(App.getContext());
        this.objs = objs;
        this.controller = controller;
        this.gv = gv;

        // Loader-wide default options without rounded corners; getView always passes
        // defaultOptions instead, which adds a 5 px corner radius.
        DisplayImageOptions opt = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(5))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // LIFO serves the most recently requested image first, and images decoded for the memory
        // cache are capped at 300 by 300 pixels.
        config = new ImageLoaderConfiguration.Builder(App.getContext())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(300, 300)
                .imageDecoder(new CustomImageDecoder(true))
                .defaultDisplayImageOptions(opt)
                .build();

        // ImageLoader is a singleton: destroy drops the previous configuration so init can apply
        // this one. ImagesEditAdapter does the same, so whichever adapter was built last sets the
        // config.
        loader = ImageLoader.getInstance();
        loader.clearMemoryCache();
        loader.destroy();
        loader.init(config);
    }

    @Override
    public int getCount() {
        return objs.size();
    }

    public boolean getEdit() {
        return edit;
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View item, ViewGroup parent) {
        final TrackImage image = (TrackImage) getItem(position);
        View view;
        if (image != null) {
            // A new view is inflated on every call, so no view carries over listeners, ids or tags
            // from another row.
            view = inflater.inflate(R.layout.simple_image_item, null);

            final ImageView imgPic = (ImageView) view.findViewById(R.id.img_pic);
            final GridViewImageWrapper wrapper = new GridViewImageWrapper(image, view);

            view.setTag(wrapper);
            // The parent must implement all three listener interfaces or these casts fail; it
            // receives every touch on a draggable local photo.
            if (image.isLocalExist()) {
                view.setOnTouchListener((View.OnTouchListener) parent);
                view.setOnClickListener((View.OnClickListener) parent);
                view.setOnLongClickListener((View.OnLongClickListener) parent);

                loader.displayImage(image.getLocalUri(), imgPic, defaultOptions);
                // The id tells movable views apart: local photos carry their position, while
                // remote photos and the add tile get -1.
                view.setId(position);
            } else {
                final String url = UrlResolver.getImageUrl(image.getImage());
                loader.displayImage(url, imgPic, defaultOptions);
                view.setId(-1);
            }
        } else {
            // A null entry renders the add-photo tile instead of a photo.
            view = inflater.inflate(R.layout.simple_font_item, null);

            final TextView txtPic = (TextView) view.findViewById(R.id.txt_pic);
            txtPic.setTypeface(RetinaIconsFont.getInstance());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fr.get().captureImageInitialization();
                }
            });
            view.setId(-1);

            // The tile is also registered as the grid's delete view, with both the add and the
            // delete drawables, glyphs and colours; this happens again each time the row is drawn.
            DeleteZone deleteZone = new DeleteZone(txtPic, R.drawable.btn_add_photo,
                    R.drawable.btn_del_photo_normal, R.drawable.btn_del_photo_pressed, this.controller);
            deleteZone.setDragOptions(R.string.font_photo, R.string.font_recycle, R.color.add_photo, R.color.recycle_red);
            gv.setDeleteView(deleteZone);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void remove(int position) {
        // The list and grid change on the UI thread first, so height and contents update at once;
        // fr.get() needs the fragment to still exist.
        final TrackImage offlineImage = objs.get(position);
        objs.remove(position);
        // The copy keeps the background save working on this exact order even if objs changes
        // again before the thread runs.
        final List<TrackImage> snapshot = new ArrayList<TrackImage>(objs);
        fr.get().updateGridHeight();
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrainingRepo tr = TrainingRepo.getInstance();
                // The removed image goes to createImageDelete before the remaining list is saved.
                tr.createImageDelete(offlineImage);
                tr.saveImages(snapshot);
            }
        }).start();
    }

    public void set(int position, TrackImage image) {
        this.objs.set(position, image);
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    /**
     * This moves rather than swaps: items between the two positions shift by one. For example,
     * [A,B,C,D] with (0,2) becomes [B,C,A,D]. The moved item's new position is queued for the
     * sync, so an uploaded image keeps it on the server.
     */
    @Override
    public void swapItems(int first, int second) {
        final TrackImage image = (TrackImage) getItem(first);
        objs.remove(first);
        objs.add(second, image);
        // Copied before the thread starts, for the same reason as in remove.
        final List<TrackImage> snapshot = new ArrayList<TrackImage>(objs);
        notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrainingRepo tr = TrainingRepo.getInstance();
                tr.saveImages(snapshot);
                // second is the moved image's final index after the others have shifted.
                tr.updateOrder(image, second);
            }
        }).start();
    }

    public class CustomImageDecoder extends BaseImageDecoder {

        public CustomImageDecoder(boolean loggingEnabled) {
            super(loggingEnabled);
        }

        @Override
        public ExifInfo defineExifOrientation(String imageUri) {
            try {
                File git = new File(ImageDownloader.Scheme.FILE.crop(imageUri));
                Metadata md = ImageMetadataReader.readMetadata(git);
                Iterator it = md.getDirectoriesOfType(ExifIFD0Directory.class).iterator();
                ExifIFD0Directory exif = (ExifIFD0Directory) it.next();

                // Map the EXIF orientation value to a rotation in degrees
                int orientation = exif.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                int rotation = 0;
                // For example, orientation 6 gives 90 and 8 gives 270; any other value, 1
                // included, leaves 0.
                if (orientation == 6) rotation = 90;
                else if (orientation == 3) rotation = 180;
                else if (orientation == 8) rotation = 270;
                return new CustomExifInfo(rotation, false);
            } catch (Exception ex) {
                ex.printStackTrace();
                return new CustomExifInfo(0, false);
            }
        }

        @Override
        public ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);

            ExifInfo exif = defineExifOrientation(decodingInfo.getImageUri());
            // ImageSize swaps width and height for 90 or 270 degrees, so a 4000x3000 photo with
            // orientation 6 is sized as 3000x4000 for later scaling.
            return new CustomImageFileInfo(new ImageSize(options.outWidth, options.outHeight, exif.rotation),
                    exif);
        }

        /**
         * Thin subclasses that only expose the library's ExifInfo and ImageFileInfo constructors
         * to this decoder.
         */
        public class CustomExifInfo extends ExifInfo {

            public CustomExifInfo() {
            }

            public CustomExifInfo(int rotation, boolean flipHorizontal) {
                super(rotation, flipHorizontal);
            }
        }

        public class CustomImageFileInfo extends ImageFileInfo {

            public CustomImageFileInfo(ImageSize imageSize, ExifInfo exif) {
                super(imageSize, exif);
            }
        }
    }
}
