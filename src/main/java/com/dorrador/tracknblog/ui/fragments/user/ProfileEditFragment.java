/*
 * Loads the stored user into an edit form when the activity is created, and lets the user change
 * the avatar, gender and birthdate through dialogs. It sends the form to the server through an
 * AsyncRequestExecutor. A new avatar goes from the camera or gallery result into avatarUri, is
 * decoded to a Bitmap on a worker thread and shown on the main thread, and changeProfile later
 * sends that Bitmap with the form. The static click, focus and task methods take the fragment as
 * an argument and work on its fields directly, and the listeners and runnables used here are built
 * with the fragment and an index. onRequestComplete takes the server's answer and either closes
 * the screen or shows an alert.
 */
package com.dorrador.tracknblog.ui.fragments.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.GenderAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.PasswordEditActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerFocusChangeListener;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edits the signed-in user's profile: names, country code, birthdate, weight, gender, web link and
 * avatar (camera or gallery). The accept button of the hosting activity calls changeProfile, and
 * a saved profile closes the activity with RESULT_OK. The password is changed on its own screen,
 * opened from here.
 */
public class ProfileEditFragment extends Fragment implements AsyncRequestExecutor.RequestListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 2;
    /**
     * The avatar is sampled down towards this size by BitmapUtils.decode.
     */
    private static final int AVATAR_SIZE = 512;

    /**
     * Views of fr_profile_edit, looked up in onCreateView, so they are null before it runs.
     */
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etCountry;
    private EditText etBirthdate;
    private EditText etWeight;
    private EditText etUrl;
    private TextView txtGender;
    private ImageView imgAvatar;

    /**
     * Loaded in onActivityCreated, and null when no stored user is found; changeProfile then sends
     * nothing.
     */
    private User user;
    /**
     * The gender label chosen ("Male"/"Female"), or null when none is set.
     */
    private String gender;
    /**
     * The file Uri of the temp photo for a camera shot, or the Uri returned by the gallery pick.
     */
    private Uri avatarUri;
    /**
     * Stays null until an image is chosen and decoded, so changeProfile then passes null to the
     * request.
     */
    private Bitmap avatar;
    /**
     * Filled and sorted in onCreateView; the GenderAdapter and onSecondaryDialogClick both use
     * this list, so a clicked position maps to the same label.
     */
    private List<String> genders;

    /**
     * Shown while the request runs; onRequestComplete dismisses it and clears the field.
     */
    private ProgressDialog prDialog;
    /**
     * Kept so onRequestComplete can read the executor's message when the result code is 3.
     */
    private AsyncRequestExecutor executor;

    public static Fragment newInstance() {
        Bundle args = new Bundle();

        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared handler for cancel and OK buttons, passed as a method reference.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 0: the avatar (camera or gallery), 1: the gender, any other: the password screen.
     */
    public static void onPrimaryViewClick(ProfileEditFragment fragment, View view) {
        // The order matters: onPrimaryDialogClick treats position 0 as the camera and any other
        // position as the gallery.
        String[] items = new String[]{fragment.getString(R.string.take_from_camera),
                fragment.getString(R.string.select_from_gallery)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.getActivity(),
                android.R.layout.select_dialog_item, items);
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.select_image)
                .setAdapter(adapter, new ProfileEditDialogListener(fragment, 0))
                .show();
    }

    public static void onSecondaryViewClick(ProfileEditFragment fragment, View view) {
        GenderAdapter adapter = new GenderAdapter(fragment.getActivity(), R.layout.img_text_male,
                fragment.genders);
        new AlertDialog.Builder(fragment.getActivity())
                .setAdapter(adapter, new ProfileEditDialogListener(fragment, 1))
                .setNegativeButton(R.string.cancel, ProfileEditFragment::dismissDialog)
                .show();
    }

    public static void onTertiaryViewClick(ProfileEditFragment fragment, View view) {
        fragment.startActivity(PasswordEditActivity.getStartIntent(fragment.getActivity()));
    }

    /**
     * Item 0 takes a photo with the camera into the temp file, any other item picks an image.
     */
    public static void onPrimaryDialogClick(ProfileEditFragment fragment, DialogInterface dialog, int item) {
        dialog.dismiss();
        Intent intent;
        int requestCode;
        if (item == 0) {
            File photo = fragment.getPhotoFile();
            fragment.avatarUri = Uri.fromFile(photo);
            // The camera app gets a FileProvider content Uri with write permission, while
            // avatarUri keeps the plain file Uri of the same file for decoding later.
            Uri contentUri = FileProvider.getUriForFile(fragment.getActivity(),
                    fragment.getActivity().getPackageName() + ".provider", photo);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            requestCode = PICK_FROM_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            requestCode = PICK_FROM_FILE;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void onSecondaryDialogClick(ProfileEditFragment fragment, DialogInterface dialog, int item) {
        dialog.dismiss();
        // The item indexes genders, the same list the GenderAdapter shows.
        fragment.gender = fragment.genders.get(item);
        fragment.txtGender.setText(fragment.gender);
    }

    /**
     * The birthdate field opens a date picker when it gets the focus.
     */
    public static void onFieldFocusChanged(ProfileEditFragment fragment, View view, boolean hasFocus) {
        if (hasFocus) {
            fragment.showDatePicker();
        }
    }

    /**
     * Runs off the main thread: decodes the chosen avatar, then shows it on the main thread.
     */
    public static void runPrimaryTask(ProfileEditFragment fragment) {
        Activity activity = fragment.getActivity();
        // The fragment may be detached by the time this runs; then nothing is decoded or posted.
        if (activity == null) {
            return;
        }
        // A null avatarUri gives a null avatar, and runSecondaryTask then leaves the picture as it
        // was.
        fragment.avatar = fragment.avatarUri == null ? null : BitmapUtils.decode(fragment.avatarUri, AVATAR_SIZE);
        activity.runOnUiThread(new ProfileEditRunnable(fragment, 1));
    }

    public static void runSecondaryTask(ProfileEditFragment fragment) {
        // Skips when decoding gave null or there is no view, so a failed decode keeps the old
        // picture.
        if (fragment.avatar != null && fragment.imgAvatar != null) {
            fragment.imgAvatar.setImageBitmap(fragment.avatar);
        }
    }

    /**
     * Sends the form; first and last name are required. The avatar goes with it only when one
     * was chosen here.
     */
    public void changeProfile() {
        // Every check runs before the early return, so all invalid fields show their errors at the
        // same time.
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        boolean cancel = false;
        if (firstName.isEmpty()) {
            etFirstName.setError(getString(R.string.first_name_required));
            cancel = true;
        }
        if (lastName.isEmpty()) {
            etLastName.setError(getString(R.string.last_name_required));
            cancel = true;
        }
        Double weight = null;
        String weightText = etWeight.getText().toString().trim();
        if (!weightText.isEmpty()) {
            try {
                // For example "72.5" gives 72.5, while "72,5" throws and marks the field; an empty
                // field leaves weight null.
                weight = Double.valueOf(weightText);
            } catch (NumberFormatException e) {
                etWeight.setError(getString(R.string.weight_incorrect));
                cancel = true;
            }
        }
        // A missing user ends the call with no error shown.
        if (cancel || user == null) {
            return;
        }

        UserRegister register = new UserRegister();
        register.setEmail(user.getEmail());
        register.setName(firstName);
        register.setSurname(lastName);
        String country = etCountry.getText().toString().trim();
        // Empty optional fields are sent as null. Locale.ENGLISH keeps the upper-casing
        // independent of the device locale, so "es" becomes "ES" on every device.
        register.setCountry(country.isEmpty() ? null : country.toUpperCase(Locale.ENGLISH));
        String birthdate = etBirthdate.getText().toString().trim();
        register.setBirthdate(birthdate.isEmpty() ? null : birthdate);
        register.setWeight(weight);
        register.setGender(gender);
        String url = etUrl.getText().toString().trim();
        register.setUrl(url.isEmpty() ? null : url);

        // The dialog stays up until onRequestComplete dismisses it.
        prDialog = ViewUtils.showProgressDialog(getActivity(), R.string.please_wait);
        ChangeProfileRequest request = new ChangeProfileRequest(register,
                String.valueOf(user.getUserId()), avatar);
        executor = new AsyncRequestExecutor<>(this, request);
        executor.start();
    }

    private File getPhotoFile() {
        // The same file name is used for each shot, so a new photo replaces the previous one.
        File folder = new File(getActivity().getExternalCacheDir() + "/temp");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, "tmp_avatar.jpg");
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        String birthdate = etBirthdate.getText().toString();
        // Only text that starts with yyyy-mm-dd seeds the picker, and anything after the tenth
        // character is ignored; otherwise the picker opens at today. The picker's month is
        // zero-based, so text beginning 1990-07-15 sets year 1990, month index 6 and day 15, and a
        // picked month index 6 is written back as "07".
        if (birthdate.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            calendar.set(Integer.parseInt(birthdate.substring(0, 4)),
                    Integer.parseInt(birthdate.substring(5, 7)) - 1,
                    Integer.parseInt(birthdate.substring(8, 10)));
        }
        new DatePickerDialog(getActivity(), (picker, year, month, day) ->
                etBirthdate.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void fillForm() {
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());
        // The country is shown by its code, and a null country leaves the field empty.
        if (user.getCountry() != null) {
            etCountry.setText(user.getCountry().getCode());
        }
        etBirthdate.setText(user.getBirthdate());
        if (user.getWeight() != null) {
            etWeight.setText(String.valueOf(user.getWeight()));
        }
        // gender is set only when the stored value equals one of the labels; otherwise it stays
        // null and the label text is not set.
        for (String label : genders) {
            if (label.equals(user.getGender())) {
                gender = label;
                txtGender.setText(label);
            }
        }
        etUrl.setText(user.getOptionalUrl());
        // An empty photo name skips loading, so the image from the layout remains.
        if (!TextUtils.isEmpty(user.getPhoto())) {
            ImageLoader.getInstance().displayImage(UrlResolver.getImageUrl(user.getPhoto()), imgAvatar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.profile_edit);
        // Looked up by the saved user id; with no user the form stays empty.
        user = UserRepo.getInstance().getUser(User.loadUserID());
        if (user != null) {
            fillForm();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here without anything being decoded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // For a camera shot, avatarUri was already set before the camera started; only the gallery
        // returns a new Uri here.
        if (requestCode == PICK_FROM_FILE && data != null) {
            avatarUri = data.getData();
        }
        if (requestCode == PICK_FROM_CAMERA || requestCode == PICK_FROM_FILE) {
            // Decoding runs on a new thread so it stays off the main thread.
            new Thread(new ProfileEditRunnable(this, 0)).start();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_profile_edit, container, false);

        // Sorting gives the gender dialog a fixed order whatever the key order of the map.
        genders = new ArrayList<>(UserRegister.genders.keySet());
        java.util.Collections.sort(genders);

        etFirstName = root.findViewById(R.id.etFirstName);
        etLastName = root.findViewById(R.id.etLastName);
        etCountry = root.findViewById(R.id.etCountry);
        etBirthdate = root.findViewById(R.id.etBirthdate);
        etWeight = root.findViewById(R.id.etWeight);
        etUrl = root.findViewById(R.id.etUrl);
        txtGender = root.findViewById(R.id.txtGender);
        imgAvatar = root.findViewById(R.id.img_avatar);

        imgAvatar.setOnClickListener(new ProfileEditViewListener(this, 0));
        txtGender.setOnClickListener(new ProfileEditViewListener(this, 1));
        root.findViewById(R.id.btn_change_password).setOnClickListener(new ProfileEditViewListener(this, 2));
        etBirthdate.setOnFocusChangeListener(new TrackerFocusChangeListener(this));

        return root;
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        Activity activity = getActivity();
        // The answer may arrive after the fragment has left its activity; then nothing is shown.
        if (activity == null) {
            return;
        }
        // Dismissed before any outcome is handled, failures included.
        if (prDialog != null) {
            prDialog.dismiss();
            prDialog = null;
        }
        switch (result.getResultCode()) {
            // Code 2 closes the screen with RESULT_OK, code 3 shows the executor's message, and
            // any other code shows the result's error text.
            case 2:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            case 3:
                showAlert(executor.getMessage());
                break;
            default:
                showAlert(getString(result.getErrorText()));
                break;
        }
    }

    private void showAlert(String message) {
        ViewUtils.showAlert(getActivity(), -1, message,
                new ViewUtils.DialogButton(ProfileEditFragment::dismissDialog, R.string.dialog_ok, ViewUtils.DialogButton.POSITIVE));
    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) getActivity().getApplication();
        Tracker tracker = application.getTracker(App.TrackerName.APP_TRACKER);
        // No screen view is sent when the application has no tracker.
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(ProfileEditFragment.class, tracker);
        }
    }
}
