/*
 * A screen for filing a bug report: the user types a description, attaches images picked through a
 * content chooser, and chooses dates matching `.txt` log files found in a "Dorrador" folder on
 * external storage. The draft survives between visits as JSON of the nested BugReport in the
 * "BugReport" preferences, read in onActivityCreated and written in onDestroyView unless a send
 * has succeeded. onCreateView binds the views, and onActivityCreated then wires listeners, so that
 * order is required. The `images` and `dates` lists are shared by the grid adapter, the dialogs,
 * the draft and the sender. sendReport starts the upload and onRequestComplete handles its
 * outcome.
 */
package com.dorrador.tracknblog.ui.fragments.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.BugReportSender;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BugReportFragment extends Fragment implements AsyncRequestExecutor.RequestListener {

    /**
     * Request code that onActivityResult matches to recognise results from the image chooser
     * started in captureImageInitialization.
     */
    private static final int PICK_FROM_FILE = 13;

    public BugTrackingActivity activity;
    public Handler handler;

    //for attachments
    public Uri mImageCaptureUri;
    public ImageAdapter imageAdapter;

    //views
    public EditText edDesc;
    public GridView grid;
    public Button btnAddScreenshot;
    public Button btnAddDate;
    public LinearLayout listDates;

    /**
     * Dates parsed from log file names by scanLogs; these are the choices offered in the date
     * dialog.
     */
    public List<DateTime> availableDates = new ArrayList<>();
    /**
     * Attached image URIs; ImageAdapter wraps this same list object, so it must not be reassigned
     * after the adapter is built.
     */
    public List<Uri> images = new ArrayList<>();
    /**
     * Dates the user has chosen from availableDates; sent with the report and saved in the draft.
     */
    public List<DateTime> dates = new ArrayList<>();
    public ProgressDialog prDialog;
    public static DateTimeFormatter fmtBugReport = DateTimeFormat.forPattern("dd MMM, yyyy");

    public boolean manualStop;
    /**
     * Set only after a successful send; it stops onDestroyView from writing the draft back after
     * clearInPref has emptied it.
     */
    public boolean sent;
    public ProgressDialog prDilog;

    /**
     * Draft shape written as JSON through TempSaver; images are held as strings and turned back
     * into URIs by getImages.
     */
    public class BugReport {
        public String text;
        public List<String> images;
        public List<DateTime> dates;

        /**
         * Leaves every field null; getImages loops over images, so it needs that list to be
         * non-null.
         */
        public BugReport() {
        }

        /**
         * Copies each URI as its string form; the images argument must not be null, while the
         * dates list is kept by reference.
         */
        public BugReport(String text, List<Uri> images, List<DateTime> dates) {
            this.text = text;

            this.images = new ArrayList<>();

            for (Uri image : images) {

                this.images.add(image.toString());
            }
            this.dates = dates;
        }

        public List<Uri> getImages() {
            ArrayList<Uri> imgs = new ArrayList<>();
            for (String image : images) {
                imgs.add(Uri.parse(image));
            }
            return imgs;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }
    }

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static BugReportFragment getInstance() {
        BugReportFragment fr = new BugReportFragment();

        Bundle b = new Bundle();
        fr.setArguments(b);

        return fr;
    }

    /**
     * Called from onDestroyView, while edDesc still exists, to keep the unsent text, images and
     * dates under the "report" key.
     */
    private void saveToPref() {

        String text = edDesc.getText().toString();

        SharedPreferences shrPref = App.getContext().getSharedPreferences("BugReport", Context.MODE_PRIVATE);
        shrPref.edit().putString("report", TempSaver.getJson(new BugReport(text, images, dates))).apply();
    }

    /**
     * Overwrites the draft with an empty string rather than removing the key.
     */
    private void clearInPref() {
        SharedPreferences shrPref = App.getContext().getSharedPreferences("BugReport", Context.MODE_PRIVATE);
        shrPref.edit().putString("report", "").apply();
    }

    /**
     * Must run before ImageAdapter is built in onActivityCreated, because it replaces the `images`
     * list the adapter will wrap. If no draft object comes back, the fields are left untouched.
     */
    private void loadFromPref() {

        SharedPreferences shrPref = App.getContext().getSharedPreferences("BugReport", Context.MODE_PRIVATE);

        String report = shrPref.getString("report", null);

        BugReport bugReport = TempSaver.getObject(report, BugReport.class);
        if (bugReport != null) {
            edDesc.setText(bugReport.text);

            images = bugReport.getImages();
            dates = bugReport.dates;

        }
    }

    /**
     * Each matching file name, minus ".txt", is parsed into a date. Every date is inserted at
     * index 0, so availableDates ends up in reverse of the order File.list returned. A missing
     * folder makes list null and adds nothing.
     */
    private void scanLogs() {

        File file = new File(new StringBuilder().append(Environment.getExternalStorageDirectory())
                .append(File.separator).append("Dorrador").toString());

        String[] list = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {

                return filename.endsWith(".txt");
            }
        });

        if (list != null)
            for (String s : list) {

                String dateStr = s.replace(".txt", "");
                DateTime date = DateFormat.getDateFromFileName(dateStr);
                availableDates.add(0, date);
            }
    }

    /**
     * On "yes" the URI is removed from the shared list, then the adapter is told to redraw and the
     * grid height is recomputed for the new count.
     */
    private void showAlertRemoveImg(final Uri image) {

        ViewUtils.showAlert(getActivity(), -1, App.getContext().getString(R.string.delete_screenshot), new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                images.remove(image);
                imageAdapter.notifyDataSetChanged();
                updateGridHeight();

            }
        }, R.string.yes, ViewUtils.DialogButton.POSITIVE), new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }, R.string.no, ViewUtils.DialogButton.NEGATIVE));
    }

    /**
     * Check states start from `dates`, matched through DateTime.equals, and are tracked in arr
     * while the dialog is open. Only OK rebuilds `dates`, in availableDates order. For example,
     * with available [d1,d2,d3] and chosen [d2], ticking d3 gives [d2,d3]. Cancel leaves `dates`
     * as it was.
     */
    private void showDatesDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        String[] names = new String[availableDates.size()];
        final boolean[] arr = new boolean[availableDates.size()];

        for (int i = 0; i < availableDates.size(); i++) {

            if (dates.contains(availableDates.get(i))) {
                arr[i] = true;
            }
            names[i] = fmtBugReport.print(availableDates.get(i));
        }

        alert.setMultiChoiceItems(names, arr, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                arr[which] = isChecked;
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                dates.clear();

                for (int i = 0; i < arr.length; i++) {
                    if (arr[i])
                        dates.add(availableDates.get(i));
                }

                refreshDates();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(true).setTitle(R.string.choose_dates).create().show();
    }

    /**
     * Rebuilds every row from `dates` on each call. A row's delete link removes its own date and
     * redraws the whole list.
     */
    private void refreshDates() {
        listDates.removeAllViews();

        for (final DateTime date : dates) {

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_date, listDates, false);
            TextView txtDate = (TextView) v.findViewById(R.id.txt_date);


            TextView txtDelete = (TextView) v.findViewById(R.id.txt_delete);

            txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dates.remove(date);
                    refreshDates();
                }
            });
            txtDate.setText(fmtBugReport.print(date));
            listDates.addView(v);
        }
    }

    private void hideKeyboard() {

        // Uses edDesc's window token, so edDesc must already be bound.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edDesc.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the last picked URI across recreation; onActivityCreated reads it back under the
        // same key.
        if (mImageCaptureUri != null) {
            outState.putString("imageUri", mImageCaptureUri.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageLoader.getInstance().clearMemoryCache();

        getActivity().setTitle(R.string.bug_report);

        loadFromPref();

        // Restoring after loadFromPref lets a saved instance state override nothing but the
        // capture URI.
        if (savedInstanceState != null) {
            String imageUri = savedInstanceState.getString("imageUri");

            if (imageUri != null) {
                mImageCaptureUri = Uri.parse(imageUri);
            }
        }

        // The host must be a BugTrackingActivity, otherwise this cast throws.
        activity = (BugTrackingActivity) getActivity();
        handler = new Handler();


        btnAddScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                captureImageInitialization();
            }
        });


        btnAddDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatesDialog();
            }
        });


        imageAdapter = new ImageAdapter();
        grid.setAdapter(imageAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Uri image = images.get(position);

                showAlertRemoveImg(image);
            }
        });

        // Fills the date choices each time the activity is created; refreshDates then shows any
        // dates loaded from the draft.
        scanLogs();

        refreshDates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only chooser results are handled here; every other request code goes to the superclass.
        if (requestCode != PICK_FROM_FILE) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        } else {

            // A cancelled pick returns a result other than RESULT_OK and adds nothing.
            if (resultCode == Activity.RESULT_OK) {

                mImageCaptureUri = imageReturnedIntent.getData();

                addPhoto(mImageCaptureUri);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fr_bug_tracking, container, false);

        edDesc = (EditText) v.findViewById(R.id.txt_desc);

        // Touching the root hides the keyboard. Returning false leaves the event unconsumed, so it
        // still reaches the views.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        grid = (GridView) v.findViewById(R.id.grid);
        btnAddScreenshot = (Button) v.findViewById(R.id.btn_add_screenshot);
        btnAddDate = (Button) v.findViewById(R.id.btn_choose_date);
        listDates = (LinearLayout) v.findViewById(R.id.list_dates);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees cached bitmaps from the grid previews and re-initialises the shared ImageLoader
        // for the rest of the app.
        ImageLoader.getInstance().clearMemoryCache();
        BitmapUtils.initImageLoader(App.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The draft is saved whenever the view goes away, unless the report was already delivered.
        if (!sent)
            saveToPref();
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {

        if (prDialog != null)
            prDialog.dismiss();
        if (result.getResultCode() == ServerRequest.SUCCESS) {

            sent = true;
            clearInPref();

            ViewUtils.showAlert(getActivity(), -1, App.getContext().getString(R.string.bug_sent), new ViewUtils.DialogButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }, R.string.ok, ViewUtils.DialogButton.POSITIVE));
        } else {
            ViewUtils.showAlert(activity, -1, App.getContext().getString(ApiRequest.resolveError(result.getError())));
        }
    }

    /**
     * Sizes the grid to show every row, since it sits inside a scrolling layout. The height is the
     * first item's measured height times the row count, plus one divider between each pair of
     * rows. For example, 7 images give 7/6 = 1 row plus one for the remainder, so 2 rows and 1
     * divider. With no images the height is 0.
     */
    public void updateGridHeight() {
        int w = grid.getMeasuredWidth();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED);

        int h = 0;

        if (!images.isEmpty()) { //check 0 position for image list is not empty
            View view = imageAdapter.getView(0, null, grid);
            view.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);

            // the grid shows six images per row
            int rows = imageAdapter.getCount() / 6;

            if (imageAdapter.getCount() % 6 > 0) rows++;

            double divHeight = activity.getResources().getDimension(R.dimen.images_divider);
            h = (int) (view.getMeasuredHeight() * rows + (divHeight * (rows - 1)));
        }

        ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
        layoutParams.height = h;
        grid.setLayoutParams(layoutParams);
        grid.requestLayout();

    }

    /**
     * The list changes at once, but the resize and redraw are posted to the handler, so they run
     * after the current message. handler is created in onActivityCreated and must exist before
     * this is called.
     */
    public void addPhoto(Uri image) {
        images.add(image);

        handler.post(new Runnable() {
            @Override
            public void run() {

                updateGridHeight();
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens a chooser for any image type; the picked URI arrives in onActivityResult under
     * PICK_FROM_FILE.
     */
    public void captureImageInitialization() {

        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
    }

    /**
     * An empty description only shows a prompt. Otherwise a progress dialog is shown and
     * BugReportSender runs on AsyncRequestExecutor with this fragment as listener, so the result
     * comes back through onRequestComplete.
     */
    public void sendReport() {
        hideKeyboard();

        String text = edDesc.getText().toString();

        if (TextUtils.isEmpty(text)) {
            ViewUtils.showAlert(getActivity(), -1, getString(R.string.fill_comment));
        } else {

            prDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);

            BugReportSender sender = new BugReportSender(text, dates, images);

            new AsyncRequestExecutor<>(this, sender).start();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen views are reported only when the application returns a tracker.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null)
            ScreenViewTracker.sendScreenView(BugReportFragment.class, tracker);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showAlert(final String message) {

        ViewUtils.showAlert(activity, -1, message);
    }

    /**
     * Backed directly by the fragment's `images` list, so adding to or removing from that list and
     * then calling notifyDataSetChanged updates the grid. The resource id of -1 is never inflated
     * because getView builds its own rows.
     */
    public class ImageAdapter extends ArrayAdapter<Uri> {

        public ImageAdapter() {
            super(getActivity(), -1, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is offered; otherwise it inflates a new one without a
            // parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_image_item, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.img_pic);
            // The image is loaded from the URI string by the shared ImageLoader, whose memory
            // cache this fragment clears on creation and destruction.
            ImageLoader.getInstance().displayImage(getItem(position).toString(), imageView);

            return convertView;
        }
    }


}
