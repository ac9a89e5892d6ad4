/*
 * Extends UserFeedAdapter to show a mixed list of FeedItems and picks a row type from the runtime
 * class of each item's action. Training rows go to the superclass with the same position. News
 * rows are built here, including a ViewPager of photos with next and previous buttons. The
 * superclass gets an empty track list, and this adapter's own items list decides the count and the
 * item at each position.
 */
package com.dorrador.tracknblog.adapters;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.FeedAction;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.News;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.main.UserActionsLineFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed of actions: trainings are drawn as UserFeedAdapter draws them, news as a title, the date,
 * the preview text and a pager over the photos. An item whose action could not be read back from
 * the stored feed gives an empty row.
 */
public class UserActionsAdapter extends UserFeedAdapter {

    /**
     * Values 0 to 2 are the row types returned by getItemViewType.
     */
    private static final int TYPE_TRAINING = 0;
    private static final int TYPE_NEWS = 1;
    private static final int TYPE_EMPTY = 2;

    public List<FeedItem> items;

    public UserActionsAdapter(MainActivity context, List<FeedItem> items, UserActionsLineFragment fragment) {
        super(context, new ArrayList<FeedTrack>(), fragment);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The action of the item: a FeedTrack, a News, or null.
     */
    @Override
    public Object getItem(int i) {
        return items.get(i).getAction();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ values, since the list view keeps one recycle pool per type
        // and rejects a type at or above this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A null action fails both instanceof tests and so is TYPE_EMPTY. For example, a FeedTrack
        // gives 0 and a News gives 1.
        FeedAction action = items.get(position).getAction();
        if (action instanceof FeedTrack) {
            return TYPE_TRAINING;
        }
        return action instanceof News ? TYPE_NEWS : TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_TRAINING:
                return super.getView(position, view, parent);
            case TYPE_NEWS:
                return getNewsView((News) getItem(position), parent);
            default:
                // An empty row is a blank View, or the recycled one, which comes from the same
                // type's pool.
                return view != null ? view : new View(context);
        }
    }

    private View getNewsView(News news, ViewGroup parent) {
        // The news row is inflated anew on each call and the recycled view is not reused, so its
        // pager and listeners start fresh.
        View view = inflater.inflate(R.layout.item_news, parent, false);
        ((TextView) view.findViewById(R.id.txt_title)).setText(news.getTitle());
        ((TextView) view.findViewById(R.id.txt_date)).setText(news.getDateFormatted());
        TextView txtPreview = (TextView) view.findViewById(R.id.txt_preview_text);
        // With empty preview text, the field keeps its layout text.
        if (!TextUtils.isEmpty(news.getPreviewDescription())) {
            txtPreview.setText(Html.fromHtml(news.getPreviewDescription()));
        }

        List<String> images = news.getImages();
        // When the news has no gallery, its preview image becomes the only photo and is added to
        // the list getImages returned.
        if (images.isEmpty() && !TextUtils.isEmpty(news.getPreviewImage())) {
            images.add(news.getPreviewImage());
        }
        View imagesBlock = view.findViewById(R.id.images_block);
        if (images.isEmpty()) {
            imagesBlock.setVisibility(View.GONE);
        } else {
            ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
            pager.setAdapter(new ImagesPagerAdapter(images));
            View btnNext = view.findViewById(R.id.btn_next);
            View btnPrev = view.findViewById(R.id.btn_prev);
            btnNext.setOnClickListener(new PagerClickListener(pager, 0));
            btnPrev.setOnClickListener(new PagerClickListener(pager, 1));
            // Arrows are shown only with two or more photos; a single photo hides both buttons.
            int arrows = images.size() > 1 ? View.VISIBLE : View.GONE;
            btnNext.setVisibility(arrows);
            btnPrev.setVisibility(arrows);
        }
        return view;
    }

    /**
     * Stops at the last page.
     */
    public static void showNextPage(ViewPager pager, View button) {
        // Example: on page 2 of 3 the next index is 3, which is not below the count, so the pager
        // stays. A pager with no adapter never moves.
        int next = pager.getCurrentItem() + 1;
        if (pager.getAdapter() != null && next < pager.getAdapter().getCount()) {
            pager.setCurrentItem(next, true);
        }
    }

    /**
     * Stops at the first page.
     */
    public static void showPreviousPage(ViewPager pager, View button) {
        // From page 0 the index would be -1, so the pager stays.
        int previous = pager.getCurrentItem() - 1;
        if (previous >= 0) {
            pager.setCurrentItem(previous, true);
        }
    }

    /**
     * One image view per photo URL.
     */
    public static class ImagesPagerAdapter extends PagerAdapter {
        private final List<String> urls;

        /**
         * Private, so only the outer adapter creates it. The URL list is held as given.
         */
        private ImagesPagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The page is added to the container here, and destroyItem removes it again.
            container.addView(image);
            ImageLoader.getInstance().displayImage(UrlResolver.getImageUrl(urls.get(position)), image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
