/*
 * Builds one feed row per FeedTrack, caching each finished row in a Holder so a later getView for
 * the same item returns that view instead of rebuilding it. A FIFO queue caps the cache at
 * MAX_BUFFER_COUNT rows and evicts the oldest holder. getView inflates the row, wires clicks that
 * open the training or user screens, send like requests or open the context menu, and then fills
 * photos, stats and comments. Every image-load callback goes to resolveMediaBlock, which fades out
 * the progress overlay once all expected images have loaded or failed. A finished like request
 * refreshes the row's counters through updateTrainingInfo.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.LikePostRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingCommentsRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.NonScrollableListHelper;
import com.dorrador.tracknblog.ui.view.CustomLinearLayout;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

public class UserFeedAdapter extends BaseAdapter {

    private static final int MAX_LINES = 4;
    /**
     * Number of comments shown before the "view all" link appears. It is passed to
     * TrainingCommentsAdapter.setMinCount and compared with the comment count in updateComments.
     */
    private static final int MIN_COUNT = 5;
    /**
     * Relative size factor applied to the distance and duration parts of the header built by
     * getSpannableHeader.
     */
    private static final float FONT_INCREASE_SIZE = 1.3f;
    /**
     * Cap on cached holders. Once the queue holds 21 feeds, clearStack drops the oldest until 20
     * remain.
     */
    private static final int MAX_BUFFER_COUNT = 20;
    /**
     * Backing data, replaced by the constructor argument. Positions index straight into it.
     */
    public List<FeedTrack> list = new ArrayList<FeedTrack>();

    /**
     * One holder per feed item whose row was built. The map holds keys weakly, but the queue holds
     * strong references to the same feeds, so queued entries stay until clearStack removes them.
     */
    public Map<FeedTrack, Holder> holders = new WeakHashMap<FeedTrack, Holder>();

    /**
     * Memo of Sport lookups by id, filled by getSport.
     */
    public Map<Integer, Sport> sports = new HashMap<Integer, Sport>();

    public FragmentActivity context;

    public LayoutInflater inflater;

    public Handler handler;

    public Fragment fragment;

    /**
     * Feeds in the order their holders were created. clearStack uses it to evict the oldest first.
     */
    public Queue<FeedTrack> queue = new ArrayDeque<>();

    /**
     * Signed-in user from the repository. Each row compares it with the post author to decide
     * whether the name is a link.
     */
    public User dbUser;

    /**
     * The constructor loads dbUser once. getView reloads it if it was still null at that point.
     */
    public UserFeedAdapter(FragmentActivity context, List<FeedTrack> list, Fragment fragment) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        handler = new Handler();
        this.fragment = fragment;
        dbUser = UserRepo.getInstance().getUser(User.loadUserID());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, not a value taken from the feed item.
        return i;
    }

    /**
     * Drops every cached row, so the next getView for each item inflates a fresh view. The queue
     * is left as is.
     */
    public void clearHolders() {
        holders.clear();
    }

    /**
     * Delegates to updateImagesBlock with the item's own image list.
     */
    public void loadPhotos(View v, FeedTrack trainings) {

        List<OnlineTrackImage> images = trainings.getImages();
            updateImagesBlock(trainings, v, images);
    }

    /**
     * Polls the oldest feed while the queue is over the cap. For example, a size of 21 removes
     * exactly one, and that feed's row is inflated again the next time it is requested.
     */
    private void clearStack() {
        while (queue.size() > MAX_BUFFER_COUNT) {
            FeedTrack feedTraining = queue.poll();
            holders.remove(feedTraining);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Ignores the recycled view argument. Each item gets its own inflated row, built once and then
     * returned from its holder until evicted or cleared.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final FeedTrack feed = (FeedTrack) getItem(position);
        final User user = feed.getUser();
        Holder holder = holders.get(feed);

        if (holder != null && holder.view != null) {
            return holder.view;
        }

        // A holder is missing only the first time an item is seen or after eviction. A holder that
        // exists but has no view yet is reused without being queued again.
        if (holder == null) {
            holder = new Holder();
            holders.put(feed, holder);
            queue.add(feed);
            clearStack();
        }

        view = inflater.inflate(R.layout.item_user_feed, parent, false);
        final LinearLayout commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        // The comments adapter wraps the feed's own comment list. NonScrollableListHelper fills
        // comments_block with the adapter's rows, so the row keeps no nested scrolling list.
        TrainingCommentsAdapter commentsAdapter = new TrainingCommentsAdapter(feed.getComments(), context);

        commentsAdapter.setMinCount(MIN_COUNT);
        holder.commentsAdapterMap = commentsAdapter;
        holder.commentsHelperMap = new NonScrollableListHelper(commentsBlock, commentsAdapter);
        TextView txtViewAll = (TextView) view.findViewById(R.id.txt_view_all_comments);
        // Clicking the link hides it and expands the list to every comment through
        // showAllComments.
        txtViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllComments(view, feed);
            }
        });

        TextView imgCmt = (TextView) view.findViewById(R.id.img_sport_icon);
        // The icon is set only when a Sport exists for the feed's sport id.
        Sport sport = getSport(feed.getSport());
        if (sport != null) {
            IconsHelper.setSportIcon(sport, imgCmt);
        }

        TextView txtPreview = (TextView) view.findViewById(R.id.txt_preview_text);
        txtPreview.setText(getPreviewText(feed));

        ImageView previewImg = (ImageView) view.findViewById(R.id.img_map_preview);

        //like
        TextView btnLike = (TextView) view.findViewById(R.id.btn_like);
        // The selected state gives the button its liked look. btnLikeWrap gets the same treatment
        // further down.
        if (feed.isLikedByMe()) {
            btnLike.setSelected(true);
        }

        final CustomLinearLayout blockMedia = (CustomLinearLayout) view.findViewById(R.id.block_media);
        final RelativeLayout blockProgress = (RelativeLayout) view.findViewById(R.id.block_progress);
        // Keeps the progress overlay exactly as tall as the media block whenever that block
        // resizes, so the overlay covers it until resolveMediaBlock hides it.
        blockMedia.setSizeListener(new CustomLinearLayout.SizeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                blockProgress.getLayoutParams().height = h;
                blockProgress.requestLayout();
            }
        });

        final View userName = view.findViewById(R.id.block_user_name);

        // Covers the case where no user was stored yet when the adapter was constructed.
        if (dbUser == null) {
            dbUser = UserRepo.getInstance().getUser(User.loadUserID());
        }

        // True when the post belongs to the signed-in user. The name then stays inert, and the
        // flag is passed to every TrainingActivity intent below.
        boolean equals = dbUser.getUserId().equals(user.getUserId());
        if (!equals) {
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = UserActivity.getStartIntent(context, UserFragment.getBundle(user));
                    context.startActivity(intent);
                }
            });
        } else {
            userName.setFocusable(false);
            userName.setClickable(false);
        }

        // Photos, title and map preview all open the same training screen for this feed.
        view.findViewById(R.id.images_block_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, equals);
                context.startActivity(intent);
            }
        });

        view.findViewById(R.id.block_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, equals);
                context.startActivity(intent);
            }
        });

        view.findViewById(R.id.preview_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, equals);
                context.startActivity(intent);
            }
        });

        btnLike.setTypeface(RetinaIconsFont.getInstance());
        final RelativeLayout btnLikeWrap = (RelativeLayout) view.findViewById(R.id.btn_like_wrap);
        final View finalView = view;
        // Sends an analytics event only if a tracker is available. It then toggles the wrap's
        // selection and runs a LikePostRequest asynchronously, and RequestExecutorListener
        // refreshes this row when the request finishes.
        btnLikeWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker tracker = ((App) context.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(App.getContext().getString(R.string.ga_cat_track))
                            .setAction(App.getContext().getString(R.string.ga_action_like))
                            .build());
                }

                // The toggle comes before the request is built, so the third argument is the
                // inverse of the new state. For example, unselected becomes selected and false is
                // passed.
                btnLikeWrap.setSelected(!btnLikeWrap.isSelected());
                LikePostRequest likePostRequest = new LikePostRequest(String.valueOf(user.getUserId()), feed, !btnLikeWrap.isSelected());
                new AsyncRequestExecutor<>(new RequestExecutorListener(finalView, feed), likePostRequest).start();

            }
        });

        final View btnComment = view.findViewById(R.id.btn_comment);
        TextView imgComment = (TextView) view.findViewById(R.id.img_btn_comment);
        imgComment.setTypeface(RetinaIconsFont.getInstance());
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same screen as the other clicks, with an extra "comment" argument.
                Intent intent = TrainingActivity.getStartIntent(context, feed, user, equals, "comment");
                context.startActivity(intent);
            }
        });

        final View otherLayout = view.findViewById(R.id.btn_other);
        // The position tag lets the fragment's context-menu handling identify the row. Registering
        // the view and then calling openContextMenu makes a plain click show that menu.
        otherLayout.setTag(Integer.valueOf(position));


        fragment.registerForContextMenu(otherLayout);
        otherLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.openContextMenu(v);
            }
        });

        if (feed.isLikedByMe()) btnLikeWrap.setSelected(true);

        // Photos load first, then updateTrainingInfo starts the map preview load, then the preview
        // height is set. updateComments needs the holder's adapter and helper assigned above.
        loadPhotos(view, feed);
        updateTrainingInfo(view, feed);
        updateHeight(previewImg);
        updateComments(feed, view);

        // The view is stored last, so a holder only returns a cached row after every step above
        // has run.
        holder.view = view;
        return view;
    }

    /**
     * Hides the link, switches the adapter to show all comments and refills the block. Nothing
     * expands if the item's holder was evicted.
     */
    private void showAllComments(View view, FeedTrack feedTraining) {
        view.setVisibility(View.GONE);
        Holder holder = holders.get(feedTraining);
        if (holder != null) {
            holder.commentsAdapterMap.setShowAll(true);
            holder.commentsHelperMap.fillList();
        }
    }

    /**
     * Expects a holder with an adapter already in place, as getView provides. For example, with 8
     * comments and showAll off, the link shows a count of 8. With 5 comments it is hidden.
     */
    private void updateComments(FeedTrack feedTraining, View view) {
        Holder holder = holders.get(feedTraining);
        List<TrainingComment> comments = feedTraining.getComments();

        final LinearLayout commentsBlock = (LinearLayout) view.findViewById(R.id.comments_block);
        TextView txtViewAll = (TextView) view.findViewById(R.id.txt_view_all_comments);
        View commentsDivider = view.findViewById(R.id.comments_divider);

        TrainingCommentsAdapter adapter = holder.commentsAdapterMap;
        if (comments.size() > MIN_COUNT && !adapter.isShowAll()){
            String text = String.format(context.getString(R.string.view_all_comments), comments.size());
            txtViewAll.setText(text);
            txtViewAll.setVisibility(View.VISIBLE);
        } else {
            txtViewAll.setVisibility(View.GONE);
        }

        NonScrollableListHelper commentsMap = holder.commentsHelperMap;
        // The helper rebuilds the block from the adapter's current rows.
        if (commentsMap != null) commentsMap.fillList();

        // The divider and the block are both hidden when there are no comments at all.
        if (comments.isEmpty()) {
            commentsDivider.setVisibility(View.GONE);
            commentsBlock.setVisibility(View.GONE);
        } else {
            commentsDivider.setVisibility(View.VISIBLE);
            commentsBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives "L, " followed by the formatted end time when a location L exists, otherwise just the
     * formatted end time.
     */
    private String getPreviewText(Track track) {
        StringBuilder sb = new StringBuilder();
        if (track.getLocation() != null) {
            sb.append(track.getLocation()).append(", ");
        }

        sb.append(DateFormat.getTrainingDate(track.getEndTime()));
        return sb.toString();
    }

    /**
     * Picks one of three layouts by photo count and sets the block height to the usable width
     * divided by a factor. With a null or empty list it hides both wrappers and stops.
     */
    public void updateImagesBlock(FeedTrack trainings, View v, List<OnlineTrackImage> images) {

        View imagesBlockWrap = v.findViewById(R.id.images_block_wrap);
        View imagesBlock = v.findViewById(R.id.images_block);
        View rightBlock = v.findViewById(R.id.right_block);
        View previewBlock = v.findViewById(R.id.preview_block);

        ImageView img1 = (ImageView) v.findViewById(R.id.img_photo1);
        ImageView img2 = (ImageView) v.findViewById(R.id.img_photo2);
        ImageView img3 = (ImageView) v.findViewById(R.id.img_photo3);

        if (images == null || images.isEmpty()) {
            imagesBlock.setVisibility(View.GONE);
            imagesBlockWrap.setVisibility(View.GONE);
            return;
        }

        // For example, with a usable width of 1040 px: one photo gives a height of 693, two give
        // 335, and three or more give 452.
        if (images.size() == 1) {
            updateImagesHeight(1.5, imagesBlock);
            setPhoto(trainings, v, img1, images.get(0), previewBlock);
            rightBlock.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
        } else if (images.size() == 2){

            // Equal weights of 1.5 split the row evenly between photo 1 and the right block, which
            // holds photo 2.
            rightBlock.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)img1.getLayoutParams()).weight = 1.5f;
            ((LinearLayout.LayoutParams)rightBlock.getLayoutParams()).weight = 1.5f;

            updateImagesHeight(3.1, imagesBlock);

            setPhoto(trainings, v, img1, images.get(0), previewBlock);
            setPhoto(trainings, v, img2, images.get(1), previewBlock);
            img3.setVisibility(View.GONE);
        } else if (images.size() >= 3) {
            // Weights of 1 and 2 give photo 1 a third of the width and the right block two thirds
            // for photos 2 and 3. Only the first three images are shown.
            rightBlock.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)img1.getLayoutParams()).weight = 1f;
            ((LinearLayout.LayoutParams)rightBlock.getLayoutParams()).weight = 2f;

            updateImagesHeight(2.3, imagesBlock);

            setPhoto(trainings, v, img1, images.get(0), previewBlock);
            setPhoto(trainings, v, img2, images.get(1), previewBlock);
            setPhoto(trainings, v, img3, images.get(2), previewBlock);
        }

        // The wrappers become visible only after their heights and weights are set.
        imagesBlockWrap.setVisibility(View.VISIBLE);
        imagesBlockWrap.requestLayout();

        imagesBlock.requestLayout();
        imagesBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from every image callback. It returns early while any expected image has neither a
     * drawable (loaded) nor a true tag (failed). Once all have settled, it fades out the progress
     * overlay. Nothing happens if the FeedTrack's holder is gone.
     */
    public void resolveMediaBlock(View v, FeedTrack view) {
        Holder holder = holders.get(view);
        if (holder == null) return;
        // The map preview is awaited only when the feed has a preview URL.
        if (!TextUtils.isEmpty(view.getPreviewImage())) {
            ImageView previewImg = (ImageView) v.findViewById(R.id.img_map_preview);
            Drawable previewImgDrawable = previewImg.getDrawable();
            Boolean previewImgError = (Boolean) previewImg.getTag();
            if (previewImgDrawable == null && previewImgError == null) {
                return;
            }
        }

        ImageView img1 = (ImageView) v.findViewById(R.id.img_photo1);
        Drawable img1Drawable = img1.getDrawable();
        Boolean img1Error = (Boolean) img1.getTag();

        ImageView img2 = (ImageView) v.findViewById(R.id.img_photo2);
        Drawable img2Drawable = img2.getDrawable();
        Boolean img2Error = (Boolean) img2.getTag();

        ImageView img3 = (ImageView) v.findViewById(R.id.img_photo3);
        Drawable img3Drawable = img3.getDrawable();
        Boolean img3Error = (Boolean) img3.getTag();

        // With a null image list, only the preview gates the fade. With four or more images, only
        // the first three are checked, matching what updateImagesBlock displays.
        List<OnlineTrackImage> images = view.getImages();
        if (images != null) {
            if (images.size() == 1 && (img1Drawable == null && img1Error == null)) {
                return;
            } else if (images.size() == 2 && ((img1Drawable == null && img1Error == null) ||
                    (img2Drawable == null && img2Error == null))) {
                return;
            } else if (images.size() >= 3 && ((img1Drawable == null && img1Error == null) ||
                    (img2Drawable == null && img2Error == null) ||
                    (img3Drawable == null && img3Error == null))) {
                return;
            }
        }

        final View blockProgress = v.findViewById(R.id.block_progress);
        // Fades alpha from 1 to 0 over 300 ms with acceleration. At the end the overlay is set to
        // GONE so it no longer covers the media.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(blockProgress, "alpha", 1.0f, 0.0f);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.setDuration(300);
        alphaAnimator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                blockProgress.clearAnimation();
                blockProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        alphaAnimator.start();
    }

    /**
     * Loads the thumbnail URL into the view. The dependent view is previewBlock, so a failed or
     * cancelled photo also hides the map preview block.
     */
    public void setPhoto(FeedTrack feedTraining, View rootView,final ImageView imageView, OnlineTrackImage image, View previewBlock) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(
                UrlResolver.getImageUrl(image.getThumbnail()),
                imageView,
                new ImagesListener(new View[] {previewBlock}, rootView, feedTraining));
    }

    /**
     * Uses the target view's tag as the failure flag that resolveMediaBlock reads: null while
     * loading or after success, true after a failure or cancel.
     */
    public class ImagesListener implements ImageLoadingListener {

        public View feedView;
        public FeedTrack feedTraining;
        public View[] depViews;

        private ImagesListener(View[] depViews, View feedView, FeedTrack feedTraining){
            this.feedView = feedView;
            this.feedTraining = feedTraining;
            this.depViews = depViews;

        }

        @Override
        public void onLoadingStarted(String s, View view) {
            // Clears any earlier failure mark so a reload is treated as pending again.
            view.setTag(null);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            for (int i = 0; i < depViews.length; i++) {
                depViews[i].setVisibility(View.GONE);
            }

            // Marks the view as settled by failure before checking whether the whole media block
            // is done.
            view.setTag(true);
            resolveMediaBlock(feedView, feedTraining);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Success leaves the tag null. The view's drawable is what marks it as settled.
            resolveMediaBlock(feedView, feedTraining);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            for (int i = 0; i < depViews.length; i++) {
                depViews[i].setVisibility(View.GONE);
            }

            view.setTag(true);
            resolveMediaBlock(feedView, feedTraining);
        }
    }

    /**
     * Per-item cache holding the built row and the comment adapter and helper, which
     * showAllComments and updateComments reuse.
     */
    public class Holder {
        public View view;
        public NonScrollableListHelper commentsHelperMap;
        public TrainingCommentsAdapter commentsAdapterMap;

        private Holder() {
        }
    }

    /**
     * Keeps the row view and the feed for an async request. When a LikePostRequest completes, it
     * re-runs updateTrainingInfo on that row from the feed's current data.
     */
    public class RequestExecutorListener implements AsyncRequestExecutor.RequestListener {

        public View view;
        public FeedTrack feedTraining;

        private RequestExecutorListener(View view, FeedTrack feedTraining){
            this.view = view;
            this.feedTraining = feedTraining;
        }

        @Override
        public void onRequestComplete(ServerRequest serverRequest, ServerRequest.RequestResult requestResult) {

            if (serverRequest instanceof LikePostRequest) {
                updateTrainingInfo(view, feedTraining);
            }

            if (serverRequest instanceof TrainingCommentsRequest) {
                int resultCode = requestResult.getResultCode();
            }
        }

    }

    /**
     * Fills the user name, avatar, description, distance/duration header, map preview, country
     * flag, like and comment counters, and time. Called from getView and after like requests.
     */
    private void updateTrainingInfo(View view, FeedTrack item) {
        User user = item.getUser();

        TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        View previewBlock = view.findViewById(R.id.preview_block);
        ImageView imgCountryFlag = (ImageView) view.findViewById(R.id.img_country_flag);
        TextView txtLikeCount = (TextView) view.findViewById(R.id.txt_like);
        TextView txtCommentsCount = (TextView) view.findViewById(R.id.txt_comments);
        TextView likeIcon = (TextView) view.findViewById(R.id.img_like);
        TextView commentsIcon = (TextView) view.findViewById(R.id.img_comments);
        TextView txtUser = (TextView) view.findViewById(R.id.txt_user);
        ImageView imgViewUser = (ImageView) view.findViewById(R.id.img_user);
        ImageView imgMapPreview = (ImageView) view.findViewById(R.id.img_map_preview);

        txtUser.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        TextView txtDate = (TextView) view.findViewById(R.id.txt_date);
        String userPicUrl = UrlResolver.getImageUrl(user.getPhoto());

        likeIcon.setTypeface(RetinaIconsFont.getInstance());
        commentsIcon.setTypeface(RetinaIconsFont.getInstance());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userPicUrl, imgViewUser);
        Stat statistics = item.getStats();

        // TextUtils.isEmpty is true for both null and "", so both cases hide the description.
        // Otherwise the text is rendered as HTML.
        if (!TextUtils.isEmpty(item.getDescription())) {
            txtDesc.setText(Html.fromHtml(item.getDescription()));
            txtDesc.setVisibility(View.VISIBLE);
        } else {
            txtDesc.setVisibility(View.GONE);
        }

        if (statistics != null) {
            String distance = null;
            String duration = null;

            Sport sport = getSport(item.getSport());
            int sportGroup = sport.getGroup();


            // A non-zero sport group uses the plain duration and distance header. Group 0 uses the
            // Xc values, but only when both are non-null. Otherwise both strings stay null and the
            // title is left unchanged.
            if (sportGroup != 0) {
                duration = statistics.getDurationStr();
                distance = statistics.getDistanceSpannableHeader().toString();
            } else if (statistics.getXcDuration() != null &&
                    statistics.getXcDistance() != null) {
                duration = statistics.getXcDurationSpannable().toString();
                distance = statistics.getXcDistanceSpannable().toString();
            }

            if (distance != null && duration != null) {
                SpannableString spannableHeader = getSpannableHeader(distance, duration);
                txtTitle.setText(spannableHeader);
            }
        }

        Country country = item.getCountry();
        String previewImgUrl = item.getPreviewImage();


        // The preview load uses ImagesListener, so a failure hides the preview block and the load
        // also gates resolveMediaBlock.
        if (!TextUtils.isEmpty(previewImgUrl)) {
            previewBlock.setVisibility(View.VISIBLE);

            String previewUrl = UrlResolver.getImageUrl(previewImgUrl);

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(previewUrl, imgMapPreview,
                    new ImagesListener(new View[]{previewBlock}, view, item));
        } else {
            previewBlock.setVisibility(View.GONE);
        }

        // The flag is requested only when the country code is non-empty.
        if (!TextUtils.isEmpty(country.getCode())) {
            String flagPicUrl = UrlResolver.getFlagPicUrl(country.getCode());
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(flagPicUrl, imgCountryFlag);
        }

        // The like count and its icon are hidden when the rating is zero or below. The comment
        // counter below follows the same rule.
        if (item.getRating() > 0) {
            txtLikeCount.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.VISIBLE);
            txtLikeCount.setText(item.getRatingStr());
        } else {
            txtLikeCount.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
        }

        if (item.getNumComments() > 0) {
            txtCommentsCount.setVisibility(View.VISIBLE);
            commentsIcon.setVisibility(View.VISIBLE);
            txtCommentsCount.setText(item.getNumCommentsStr());
        } else {
            commentsIcon.setVisibility(View.GONE);
            txtCommentsCount.setVisibility(View.GONE);
        }

        // Shows the time from the end time as produced by DateFormat.getTimeLeft.
        txtDate.setText(DateFormat.getTimeLeft(item.getEndTime()));
    }

    /**
     * Joins the parts as distance + " in " + duration. For example, "10.2 km" and "1:05:00" give
     * an 18-character string: characters 0–7 are enlarged 1.3× and set in sans-serif, and
     * characters 11–18 are enlarged 1.3×.
     */
    public SpannableString getSpannableHeader(String distance, String duration) {

        StringBuilder builder = new StringBuilder(distance)
                .append(" in ").append(duration);

        SpannableString spannableString = new SpannableString(builder);
        spannableString.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), 0, distance.length(), 0);
        spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, distance.length(), 0); //setting the font

        spannableString.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE),
                spannableString.length() - duration.length(), spannableString.length(), 0);

        return spannableString;
    }

    /**
     * Caches lookups by id. A null result from SportManager is stored, but sports.get still
     * returns null, so the next call queries SportManager again.
     */
    public Sport getSport(Integer id) {

        Sport sport = sports.get(id);
        if (sport == null) {
            sport = SportManager.getInstance().getSport(id);
            sports.put(id, sport);
        }

        return sport;
    }

    /**
     * Makes the map preview half the usable width in pixels. For example, a 1080 px display with
     * 40 px padding gives 1040, so the height is 520.
     */
    private void updateHeight(ImageView imgViewPreview) {
        Display display = context.getWindowManager().getDefaultDisplay();
        final int widthInDP = display.getWidth() - (int) context.getResources().getDimension(R.dimen.list_padding);
        int width = widthInDP / 2;
        imgViewPreview.getLayoutParams().height = width;
    }

    /**
     * Sets the view's height to the usable width divided by k, truncated to an int. For example,
     * 1040 / 2.3 gives 452.
     */
    private void updateImagesHeight(double k, View v) {

        Display display = context.getWindowManager().getDefaultDisplay();
        final int widthInDP = display.getWidth() - (int) context.getResources().getDimension(R.dimen.list_padding);

        int width = (int) (widthInDP / k);
        v.getLayoutParams().height = width;
    }
}
