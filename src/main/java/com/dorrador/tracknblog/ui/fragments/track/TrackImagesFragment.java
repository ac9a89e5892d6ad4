/*
 * Lets the user view, add, reorder and delete the photos of one track in a draggable grid. The
 * track and its image list arrive as serialized fragment arguments. On save they are written back
 * into those same arguments, while the pending capture Uri goes into the saved state. Adding a
 * photo goes from a chooser dialog to a camera or picker activity, then to onActivityResult and
 * sendPhoto. sendPhoto copies and fixes the file on a worker thread and posts the result back to
 * the main thread. Each add, reorder and delete sends an analytics event, updates the repository,
 * builds an offline track and posts a sync event for it.
 */
package com.dorrador.tracknblog.ui.fragments.track;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.ImagesEditAdapter;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.CapturePhotoUtils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgid.DynamicGridView;

/**
 * Acts as the adapter's ItemsRemover, so delete requests from grid items come back through
 * askForDelete.
 */
public class TrackImagesFragment extends Fragment implements ImagesEditAdapter.ItemsRemover {

    private BaseActivity activity;

    /**
     * Ordered photo list read by the grid adapter, the empty-state toggle and the position given
     * to new images; initArgs may replace it with the list from the arguments.
     */
    private List<TrackImage> images = new ArrayList<>();

    private Track track;

    public TextView btnAddPhoto;
    /**
     * Target file handed to the camera, or the Uri picked from the gallery; kept in the saved
     * state so a camera result can still be read after the activity is recreated.
     */
    private Uri imageCaptureUri;

    private TextView txtWarning;
    private DynamicGridView imagesGrid;
    private ImagesEditAdapter adapter;


    /**
     * Holds at most one progress dialog, because showProgressDialog dismisses the previous one
     * first; null when none is showing.
     */
    private ProgressDialog prDialog;

    /**
     * Refuses with an alert once the count reaches TrackImage.MAX_IMAGES_COUNT; otherwise shows a
     * chooser whose selected index is passed to handleCaptureChoice.
     */
    private void captureImageInitialization(){

        if (images.size() >= TrackImage.MAX_IMAGES_COUNT){
            ViewUtils.showAlert(activity,
                    -1,
                    activity.getString(R.string.too_many_photos));
            return;
        }

        // Order matters: handleCaptureChoice treats index 0 as the camera and any other index as
        // the gallery.
        final String [] items           = new String [] {"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapterChooser = new ArrayAdapter<String> (activity, android.R.layout.select_dialog_item,items);
        AlertDialog.Builder builder     = new AlertDialog.Builder(activity);

        builder.setTitle("Select Image");
        builder.setAdapter(adapterChooser, (dialog, item) -> handleCaptureChoice(dialog, item));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * id is a position in images, not a database id. The delete is recorded in the repository and
     * the track is synced before the item leaves the adapter and the list; the local file is
     * deleted last.
     */
    private void deletePhoto(int id){
        sendImageEdit();

        // Read before the removals below, since afterwards this position would refer to the next
        // image.
        TrackImage trackImage = images.get(id);
        TrainingRepo.getInstance().createImageDelete(trackImage);
        OfflineTrack offlineTrack = TrainingRepo.getInstance().createOffline(track);
        sync(offlineTrack);
        adapter.remove(id);
        images.remove(id);
        trackImage.deleteLocal();
    }

    /**
     * A null list leaves the images key out, so initArgs keeps the empty list; copying into an
     * ArrayList makes the list storable as Serializable.
     */
    public static TrackImagesFragment getInstance(List<TrackImage> images, Track training){
        TrackImagesFragment fr = new TrackImagesFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("training", training);

        if (images != null)
            bundle.putSerializable("images", new ArrayList(images));


        fr.setArguments(bundle);
        return fr;
    }

    /**
     * Requires arguments from getInstance or saveToBundle. Each image is stamped with the track's
     * id, so track must be present whenever images are.
     */
    private void initArgs(){
        Bundle bundle = getArguments();

        if (bundle.containsKey("training"))
            track = (Track) bundle.getSerializable("training");

        if (bundle.containsKey("images")) {
            images = (List<TrackImage>) bundle.getSerializable("images");

            for (TrackImage img : images) {
                img.setTrackID(track.getTrackID());
            }
        }
    }

    public void dismissProgressDialog()
    {
        if(prDialog != null)
        {
            prDialog.dismiss();
            prDialog = null;
        }
    }

    public void showProgressDialog(int msg)
    {
        dismissProgressDialog();

        prDialog = ViewUtils.showProgressDialog(activity, msg);
    }

    public void setActionBar()
    {
        activity.setTitle(R.string.training_photos);
    }

    /**
     * Runs after onCreateView, so imagesGrid and txtWarning exist. initArgs must come first
     * because updateView and the adapter read images, and handler must exist before sendPhoto
     * posts to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        initArgs();

        activity = (BaseActivity) getActivity();

        // Restores the capture target so a camera result that arrives after recreation still knows
        // which file to read.
        if (savedInstanceState != null){
            String tmpUri = savedInstanceState.getString("imageUri");

            if (tmpUri != null){
                imageCaptureUri = Uri.parse(tmpUri);
            }
        }

        activity.setTitle(R.string.images);
        handler = new Handler();
        UserRepo.getInstance().getUser(User.loadUserID());

        updateView();

        adapter = new ImagesEditAdapter(images, this);
        imagesGrid.setAdapter(adapter);
        // A drop ends edit mode; a reorder passes the moved image and its new position to
        // reorderItems.
        imagesGrid.setOnDropListener(new DynamicGridView.OnDropListener()
        {
            @Override
            public void onActionDrop() {
                imagesGrid.stopEditMode();
            }

            @Override
            public void onReorderItems(Object data, int position) {
                reorderItems((TrackImage) data, position);
            }
        });

        // Long press switches the grid into drag mode; returning false leaves the press
        // unconsumed.
        imagesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                imagesGrid.startEditMode();
                return false;
            }
        });

        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        registerForContextMenu(imagesGrid);
        setActionBar();
    }

    /**
     * Non-OK results are ignored. A camera photo sits at the Uri chosen in handleCaptureChoice, so
     * it is added to the gallery and then sent. A gallery pick arrives in data and replaces
     * imageCaptureUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode){
            case PICK_FROM_CAMERA:
                CapturePhotoUtils.addImageToGallery(imageCaptureUri);
                sendPhoto(imageCaptureUri);
                break;

            case PICK_FROM_FILE:
                imageCaptureUri = data.getData();

                sendPhoto(imageCaptureUri);
                break;
        }
    }

    public class DilogListener implements  DialogInterface.OnClickListener{
        public int newpos;
        public OnlineTrackImage image;

        public DilogListener(int newpos,  OnlineTrackImage image){
            this.newpos = newpos;
            this.image = image;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            adapter.reorderItems(newpos, image.getPos());
        }
    }

    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Called by the adapter. The position is captured in a DeleteListener so OK deletes that item,
     * while Cancel only closes the dialog.
     */
    @Override
    public void askForDelete(int id) {
        ViewUtils.showAlert(activity, -1, activity.getString(R.string.delete_photo),
                new ViewUtils.DialogButton(new TrackImagesFragment.DeleteListener(id), R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE),
                new ViewUtils.DialogButton(dismissListener, R.string.cancel, ViewUtils.DialogButton.NEGATIVE));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.delete_item:
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        activity.getMenuInflater().inflate(R.menu.menu_images, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.add_content, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_images_grid, container, false);

        txtWarning = (TextView) v.findViewById(R.id.txt_warning);
        imagesGrid = (DynamicGridView) v.findViewById(R.id.grid_images);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the menu handed to the activity in onPrepareOptionsMenu.
        activity.clearMenu();
        BitmapUtils.initImageLoader(activity);
    }

    /**
     * Handles only the add action; any other item returns false so other handlers may take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_new:
                captureImageInitialization();
                return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        activity.setMenu(menu);
    }

    /**
     * A null item is ignored. Stores the new position through the repository, then syncs the track
     * the same way add and delete do.
     */
    public void reorderItems(TrackImage data, int position) {
        if (data == null)
            return;

        sendImageEdit();

        TrainingRepo.getInstance().updateOrder(data, position);
        OfflineTrack offlineTrack = TrainingRepo.getInstance().createOffline(track);
        sync(offlineTrack);
    }

    /**
     * Keeps the grid position chosen in askForDelete until the OK button is clicked.
     */
    public class DeleteListener implements  DialogInterface.OnClickListener{
        public int pos;

        public DeleteListener(int pos){
            this.pos = pos;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            deletePhoto(pos);
        }
    }

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int PICK_FROM_FILE = 3;

    private static final int MAX_SIZE = 1200;

    private static final int PICK_FROM_CAMERA = 1;

    /**
     * Copies the source into a new cache file and runs fixImageSync on it, so the saved image no
     * longer depends on the camera or picker Uri. Copying and saving run on a worker thread behind
     * a progress dialog; list, view, adapter and sync updates are posted back through handler.
     */
    public void sendPhoto(final Uri imageFileUri){
        showProgressDialog(R.string.please_wait);
        sendImageEdit();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri newPhoto = randomPhotoLink();
                BitmapUtils.copy(imageFileUri, newPhoto);
                BitmapUtils.fixImageSync(newPhoto);

                final OfflineImage image = new OfflineImage();
                image.setTrackID(track.getTrackID());
                // The new image goes after the existing ones: with 3 images its position is 3.
                image.setPos(images.size());
                image.setLocalPath(newPhoto.toString());

                TrainingRepo.getInstance().saveImage(image);
                // Views and the adapter must be touched on the main thread, so the rest runs on
                // the handler created in onActivityCreated.
                handler.post(new Runnable() {
                    @Override
                    public void run(){
                        TrackImagesFragment.this.dismissProgressDialog();
                        images.add(image);
                        updateView();
                        adapter.add(image);

                        OfflineTrack offlineTrack = TrainingRepo.getInstance().createOffline(track);
                        sync(offlineTrack);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the grid when there are images and the warning text when the list is empty; called on
     * start and after each added photo.
     */
    public void updateView(){
        if (images.isEmpty()){
            imagesGrid.setVisibility(View.GONE);
            txtWarning.setVisibility(View.VISIBLE);
        } else {
            imagesGrid.setVisibility(View.VISIBLE);
            txtWarning.setVisibility(View.GONE);
        }

    }

    /**
     * Sends an edit-photo event in the track analytics category; nothing is sent when no tracker
     * is returned.
     */
    private void sendImageEdit(){
        Tracker tracker = ((App)activity.getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null){
            tracker.send(new HitBuilders.EventBuilder().setCategory(App.getContext().getString(R.string.ga_cat_track)).setAction(App.getContext().getString(R.string.ga_action_edit_photo)).build());
        }
    }

    /**
     * Calls OfflineSyncExecutor.getInstance() before posting a SyncEvent for the offline track;
     * the returned instance is not kept.
     */
    private void sync(OfflineTrack offlineTrack) {
        OfflineSyncExecutor.getInstance();
        EventBus.getBus().post(new SyncEvent(offlineTrack, true, true));
    }

    private Handler handler;

    /**
     * Track and images go into the fragment's own arguments, not outState, so initArgs reads the
     * edited list after recreation; only the capture Uri goes into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveToBundle(getArguments());

        if (imageCaptureUri != null)
            outState.putString("imageUri", imageCaptureUri.toString());
    }

    private void saveToBundle(Bundle bundle){
        bundle.putSerializable("training", track);

        if (images != null)
            bundle.putSerializable("images", new ArrayList(images));
    }

    /**
     * Names a file after the current time inside a per-track folder in the external cache, e.g.
     * cache/42/tmp_<millis>.jpg for track 42. The folder is created if missing; the file itself is
     * left to the copy.
     */
    private Uri randomPhotoLink() {
        File file;
        file = new File(activity.getExternalCacheDir() + "/" + track.getTrackID());
        String name = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File newFile = new File(file, name);
        if (!file.exists())
            file.mkdirs();
        return Uri.fromFile(newFile);
    }

    /**
     * Reports a screen view each time the fragment starts, when a tracker is available.
     */
    @Override
    public void onStart() {
        super.onStart();

        Tracker tracker = ((App)getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null){
            ScreenViewTracker.sendScreenView(TrackImagesFragment.class, tracker);
        }
    }

    /**
     * A fresh cache file is chosen for imageCaptureUri on both branches; for the gallery,
     * onActivityResult later replaces it with the picked Uri.
     */
    public void handleCaptureChoice(DialogInterface dialog, int item) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        imageCaptureUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "tmp_avatar_" + System.currentTimeMillis() + ".jpg"));

        if (item == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageCaptureUri);
            } else {
                File file = new File(imageCaptureUri.getPath());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file));
            }

            try {
                // The camera activity is started only when one resolves; otherwise the choice does
                // nothing.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(intent, PICK_FROM_CAMERA);

                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // The gallery branch asks for any image type through a system chooser; the result
            // comes back under PICK_FROM_FILE.
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
        }
    }
}
