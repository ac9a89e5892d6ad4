/*
 * `getInstance` packs the SocialUserRegister's tokens, the network's user and the vendor into the
 * arguments, and onCreate rebuilds a SocialUserRegister from them. onActivityCreated sets up the
 * shared spinners, prefills the form only on first creation and routes the three buttons through
 * SignUpSocialClickListener back into the static entry points. `signUp` checks the fields, writes
 * them into the register's own User, shows a progress dialog and starts the async request.
 * `onRequestComplete` then either passes the returned user to LoginActivity or dismisses the
 * dialog and shows an alert.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.GenderAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.SocialRegisterRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.models.Country;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

/**
 * Completes a new social account: shows the profile the network gave, lets the user fill in what
 * `User.isValid()` still lacks, then signs up with a `SocialRegisterRequest` for the vendor.
 * LoginActivity forwards its own request results here too; only the sign-up's result is handled.
 */
public class SignUpSocialFragment extends Fragment implements AsyncRequestExecutor.RequestListener {

    private static final String ARG_TOKEN = "token";
    private static final String ARG_OAUTH_TOKEN = "oauthToken";
    private static final String ARG_OAUTH_SECRET = "oauthSecret";
    private static final String ARG_USER = "user";
    private static final String ARG_VENDOR = "vendor";

    /**
     * Rebuilt from the arguments in onCreate; `signUp` edits its User in place before sending.
     */
    private SocialUserRegister socialUserRegister;
    /**
     * Passed unchanged to SocialRegisterRequest.
     */
    private String vendor;

    private EditText editEmail;
    private EditText editFirstName;
    private EditText editLastName;
    private EditText editBirthdate;
    private Spinner spinnerCountry;
    private Spinner spinnerGender;
    private Button btnRegister;
    private TextView btnBirthdate;
    private TextView btnBack;
    private LoginActivity activity;

    /**
     * The register data travels as arguments, so the form survives a recreation.
     */
    public static SignUpSocialFragment getInstance(SocialUserRegister socialUserRegister, String vendor) {
        Bundle args = new Bundle();
        // For a token-only network the OAuth token is null; onCreate uses that null to pick the
        // constructor.
        args.putString(ARG_TOKEN, socialUserRegister.getToken());
        args.putString(ARG_OAUTH_TOKEN, socialUserRegister.getOauthToken());
        args.putString(ARG_OAUTH_SECRET, socialUserRegister.getOauthSecret());
        // The User travels serialized; a null user is stored as null and replaced by an empty User
        // in onCreate.
        args.putSerializable(ARG_USER, socialUserRegister.getUser());
        args.putString(ARG_VENDOR, vendor);
        SignUpSocialFragment fragment = new SignUpSocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        User user = (User) args.getSerializable(ARG_USER);
        if (user == null) {
            user = new User();
        }
        // An OAuth token picks the token-plus-secret constructor; otherwise the single-token one
        // is used. For example, oauthToken "a" with secret "b" builds the OAuth form and ignores
        // ARG_TOKEN.
        if (args.getString(ARG_OAUTH_TOKEN) != null) {
            socialUserRegister = new SocialUserRegister(args.getString(ARG_OAUTH_TOKEN), args.getString(ARG_OAUTH_SECRET), user);
        } else {
            socialUserRegister = new SocialUserRegister(args.getString(ARG_TOKEN), user);
        }
        vendor = args.getString(ARG_VENDOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_sign_up_social, container, false);
        editEmail = view.findViewById(R.id.etEmail);
        editFirstName = view.findViewById(R.id.etFirstName);
        editLastName = view.findViewById(R.id.etLastName);
        editBirthdate = view.findViewById(R.id.etBirthdate);
        spinnerCountry = view.findViewById(R.id.spCountry);
        spinnerGender = view.findViewById(R.id.spGender);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnBirthdate = view.findViewById(R.id.btnBirthdate);
        btnBack = view.findViewById(R.id.btnBack);
        return view;
    }

    /**
     * Fills the form from the prefilled user. The mode numbers match SignUpSocialClickListener: 0
     * sign up, 1 birthdate picker, 2 back.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host is not LoginActivity.
        activity = (LoginActivity) getActivity();

        spinnerCountry.setAdapter(SignUpEmailFragment.createCountryAdapter(activity));
        List<String> genders = SignUpEmailFragment.createGenderList();
        spinnerGender.setAdapter(new GenderAdapter(activity, android.R.layout.simple_spinner_dropdown_item, genders));

        // On recreation the views restore their own text and selection, so refilling would
        // overwrite the user's edits with the network's values.
        if (savedInstanceState == null) {
            fillForm(socialUserRegister.getUser(), genders);
        }

        btnRegister.setOnClickListener(new SignUpSocialClickListener(this, 0));
        btnBirthdate.setOnClickListener(new SignUpSocialClickListener(this, 1));
        btnBack.setOnClickListener(new SignUpSocialClickListener(this, 2));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null tracker skips the screen view.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(SignUpSocialFragment.class, tracker);
        }
    }

    private void fillForm(User user, List<String> genders) {
        // A null value from the network user just leaves the field empty.
        editEmail.setText(user.getEmail());
        editFirstName.setText(user.getFirstName());
        editLastName.setText(user.getLastName());
        editBirthdate.setText(user.getBirthdate());
        // Both a country and its code are needed; otherwise the spinner stays on the "Country"
        // entry and the later check asks for one.
        if (user.getCountry() != null && user.getCountry().getCode() != null) {
            String name = Utils.getCountryName(user.getCountry().getCode());
            List<String> countries = Utils.getCountries();
            // For example, a name at index 4 of `getCountries()` is selected at spinner position
            // 5; a name not in the list leaves the placeholder.
            int index = countries.indexOf(name);
            if (index >= 0) {
                // The adapter starts with the "Country" entry.
                spinnerCountry.setSelection(index + 1);
            }
        }
        // User.getGender gives the label ("Male"/"Female"), as the list shows it.
        if (user.getGender() != null && genders.contains(user.getGender())) {
            // The gender list already holds the placeholder at 0, so indexOf gives the spinner
            // position directly, with no offset.
            spinnerGender.setSelection(genders.indexOf(user.getGender()));
        }
    }

    /**
     * Every field is checked before returning, so all missing ones are flagged at once. The
     * completed user must pass `User.isValid()`.
     */
    private void signUp() {
        // No password is asked; the register object sent carries the network's token or tokens.
        String email = editEmail.getText().toString().trim();
        String firstName = editFirstName.getText().toString().trim();
        String lastName = editLastName.getText().toString().trim();
        String birthdate = editBirthdate.getText().toString().trim();
        String country = (String) spinnerCountry.getSelectedItem();
        String gender = (String) spinnerGender.getSelectedItem();
        boolean errors = false;

        if (email.isEmpty()) {
            editEmail.setError(getString(R.string.email_required));
            errors = true;
        }
        if (firstName.isEmpty()) {
            editFirstName.setError(getString(R.string.signup_field_required));
            errors = true;
        }
        if (lastName.isEmpty()) {
            editLastName.setError(getString(R.string.signup_field_required));
            errors = true;
        }
        if (!SignUpEmailFragment.isBirthdate(birthdate)) {
            editBirthdate.setError(getString(R.string.signup_birthdate_incorrect));
            errors = true;
        }
        if (errors || !SignUpEmailFragment.isCountryAndGenderSet(activity, country, gender)) {
            return;
        }

        // The User inside `socialUserRegister` is changed in place, so the request sends the
        // edited values, and a retry after a failure overwrites them again.
        User user = socialUserRegister.getUser();
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setBirthdate(birthdate);
        Country userCountry = new Country();
        // The chosen name is turned into a code and wrapped in a new Country, replacing any
        // country the network gave.
        userCountry.setCode(Utils.getLocaleCode(country));
        user.setCountry(userCountry);
        // The label is mapped through `UserRegister.genders` to the value stored on the user.
        user.setGender(UserRegister.genders.get(gender));

        // The progress dialog is dismissed in this class only on failure, in `onRequestComplete`.
        activity.showProgressDialog(R.string.please_wait);
        // This fragment is the listener, so the outcome arrives in `onRequestComplete`.
        new AsyncRequestExecutor<>(this, new SocialRegisterRequest(socialUserRegister, vendor)).start();
    }

    /**
     * A signed-up user goes on to the tracker set-up in LoginActivity. Code 3 shows the server's
     * message; other failures their error text.
     */
    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Results of any other request type are ignored, as is a result that arrives before
        // `activity` is set.
        if (!(request instanceof SocialRegisterRequest) || activity == null) {
            return;
        }
        // A success code with a null result is treated as a failure and falls through to the
        // alert.
        if (result.getResultCode() == ServerRequest.SUCCESS && result.getResult() != null) {
            activity.onUserLoaded((User) result.getResult());
            return;
        }
        activity.dismissProgressDialog();
        String message = null;
        if (result.getResultCode() == ServerRequest.VALIDATION_ERROR) {
            // getMessage may give null, in which case the result's error text is shown instead.
            message = AsyncRequestExecutor.getMessage(result.getError());
        }
        // getErrorText gives a string resource id, resolved here.
        ViewUtils.showAlert(activity, -1, message != null ? message : getString(result.getErrorText()));
    }

    /**
     * Static entry points let `SignUpSocialClickListener` reach the private handlers.
     */
    public static void onFirstButtonClick(SignUpSocialFragment fragment, View view) {
        fragment.signUp();
    }

    public static void onSecondButtonClick(SignUpSocialFragment fragment, View view) {
        // Reuses the email form's picker, writing into this form's birthdate field.
        SignUpEmailFragment.showBirthdatePicker(fragment.activity, fragment.editBirthdate);
    }

    /**
     * Back to the social login screen this form was opened over.
     */
    public static void onThirdButtonClick(SignUpSocialFragment fragment, View view) {
        // popBackStack is asynchronous: the form stays until the fragment manager runs the pop.
        fragment.getParentFragmentManager().popBackStack();
    }
}
