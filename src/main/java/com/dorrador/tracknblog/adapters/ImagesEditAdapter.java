/*
 * Backs a reorderable image grid in two columns and keeps a TrackImage list in step with the
 * grid's order. Moves go to both the grid and images. Deletion is only requested through the
 * fragment, which must implement ItemsRemover, and is carried out later via remove. The
 * constructor reconfigures the shared ImageLoader singleton, replacing whatever configuration
 * DropImageAdapter or other code set.
 */
package com.dorrador.tracknblog.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.askerov.dynamicgid.BaseDynamicGridAdapter;

public class ImagesEditAdapter extends BaseDynamicGridAdapter {

    public List<TrackImage> images;
    public Fragment fr;
    public LayoutInflater inflater;
    public ImageLoader loader;

    public ImagesEditAdapter(List<TrackImage> images, Fragment fr) {
        // 2 is the grid's column count.
        super(fr.getActivity(), images, 2);
        FragmentActivity ctx = fr.getActivity();
        this.fr = fr;
        this.images = images;
        this.inflater = LayoutInflater.from(ctx);

        // EXACTLY scales images to the target view size, unlike the sampling used in
        // DropImageAdapter.
        DisplayImageOptions opt = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .memoryCacheExtraOptions(300, 300)
                .defaultDisplayImageOptions(opt)
                .build();

        loader = ImageLoader.getInstance();
        loader.destroy();
        loader.init(config);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_item, null);
            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        final TrackImage imageEntity = (TrackImage) getItem(position);
        // Each bind loads from getLoadingUri and re-tags the delete button with the current image,
        // so a recycled view acts on the right item.
        holder.build(imageEntity.getLoadingUri(), imageEntity);

        return convertView;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        super.reorderItems(originalPosition, newPosition);
        // images gets the same move; for example, moving from 0 to 2 turns [A,B,C] into [B,C,A].
        final TrackImage image = images.get(originalPosition);
        images.remove(originalPosition);
        images.add(newPosition, image);
    }

    @Override
    public void removeItem(int position) {

    }

    /**
     * Drops the item at this position from the grid. The caller removes it from images.
     */
    public void remove(int position) {
        super.removeItem(position);
    }

    public class ImageViewHolder {

        private ImageView image;

        private View btnDelete;

        private ImageViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.img_pic);
            btnDelete = view.findViewById(R.id.btn_delete);
        }

        public void build(String uri, final TrackImage image) {
            // Clearing first keeps a recycled cell from showing its previous picture while the new
            // one loads.
            this.image.setImageBitmap(null);
            loader.displayImage(uri, this.image);
            btnDelete.setTag(image);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TrackImage image = (TrackImage) v.getTag();
                    // The position is looked up at click time in the grid's current order, so it
                    // stays correct after drags; an image that is not found gives -1.
                    final int pos = mItems.indexOf(image);
                    // If the fragment does not implement ItemsRemover, the click does nothing.
                    if (fr instanceof ItemsRemover) {
                        ((ItemsRemover) fr).askForDelete(pos);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the hosting fragment to handle a delete request for a grid position.
     */
    public interface ItemsRemover {
        void askForDelete(int position);
    }
}
