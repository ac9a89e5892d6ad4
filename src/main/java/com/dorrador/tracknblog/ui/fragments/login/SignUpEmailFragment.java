/*
 * Views are bound in onCreateView, and adapters and click handlers are wired in onActivityCreated
 * once the host is cast to LoginActivity. onStart reports a screen view. `clickRegister` reads and
 * checks the fields, builds a UserRegister and registers only from the policy dialog's accept
 * button. The package-visible static helpers (country adapter, gender list, country/gender check,
 * birthdate picker and parse) are reused by SignUpSocialFragment, so changing them changes both
 * forms.
 */
package com.dorrador.tracknblog.ui.fragments.login;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.GenderAdapter;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ScreenViewTracker;
import com.dorrador.tracknblog.utils.DateFormat;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Email sign-up form. A complete form is sent as a `UserRegister` through
 * `LoginActivity.register` once the privacy policy is accepted; the activity then sets up the
 * tracker and opens the main screen.
 */
public class SignUpEmailFragment extends Fragment {

    /**
     * The view fields are null until onCreateView has run.
     */
    private EditText editEmail;
    private EditText editPassword;
    private EditText editFirstName;
    private EditText editLastName;
    private EditText editBirthdate;
    private EditText editWeight;
    private EditText editUrl;
    private Spinner spinnerCountry;
    private Spinner spinnerGender;
    private Button btnRegister;
    private TextView btnBirthdate;
    private TextView btnLoginEmail;
    private TextView btnFBLogin;
    /**
     * Set in onActivityCreated; the click handlers use it, which is safe because they are attached
     * in that same method.
     */
    private LoginActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_sign_up, container, false);
        editEmail = view.findViewById(R.id.etEmail);
        editPassword = view.findViewById(R.id.etPassword);
        editFirstName = view.findViewById(R.id.etFirstName);
        editLastName = view.findViewById(R.id.etLastName);
        editBirthdate = view.findViewById(R.id.etBirthdate);
        editWeight = view.findViewById(R.id.etWeight);
        editUrl = view.findViewById(R.id.etUrl);
        spinnerCountry = view.findViewById(R.id.spCountry);
        spinnerGender = view.findViewById(R.id.spGender);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnBirthdate = view.findViewById(R.id.btnBirthdate);
        btnLoginEmail = view.findViewById(R.id.btnLoginEmail);
        btnFBLogin = view.findViewById(R.id.btnFBLogin);
        return view;
    }

    /**
     * The first entry of each list is the "not chosen" value that `UserRegister` knows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // LoginActivity.
        activity = (LoginActivity) getActivity();

        spinnerCountry.setAdapter(createCountryAdapter(activity));
        spinnerGender.setAdapter(new GenderAdapter(activity, android.R.layout.simple_spinner_dropdown_item, createGenderList()));

        btnRegister.setOnClickListener(v -> clickRegister());
        btnBirthdate.setOnClickListener(v -> showBirthdatePicker(activity, editBirthdate));
        btnLoginEmail.setOnClickListener(v -> activity.openFragment(LoginActivity.EMAIL_LOGIN));
        btnFBLogin.setOnClickListener(v -> activity.openFragment(LoginActivity.FACEBOOK_LOGIN));
    }

    @Override
    public void onStart() {
        super.onStart();
        // getTracker may give null, in which case no screen view is sent.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            ScreenViewTracker.sendScreenView(SignUpEmailFragment.class, tracker);
        }
    }

    /**
     * "Country" and then every country name.
     */
    static ArrayAdapter<String> createCountryAdapter(android.content.Context context) {
        List<String> countries = new ArrayList<>();
        // Position 0 is the placeholder, so the country at index i of `Utils.getCountries()` sits
        // at spinner position i + 1, an offset SignUpSocialFragment relies on.
        countries.add(UserRegister.DEFAULT_COUNTRY);
        countries.addAll(Utils.getCountries());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * "Gender" and then every gender label.
     */
    static List<String> createGenderList() {
        List<String> genders = new ArrayList<>();
        genders.add(UserRegister.DEFAULT_GENDER);
        // The map's keys are the labels shown; its values are what SignUpSocialFragment sends,
        // through `genders.get(label)`.
        genders.addAll(UserRegister.genders.keySet());
        return genders;
    }

    /**
     * Shows an alert and returns false when the country or the gender is still the "not chosen"
     * entry.
     */
    static boolean isCountryAndGenderSet(LoginActivity activity, String country, String gender) {
        // Country is checked first, so at most one alert appears; a missing gender is reported
        // only once a country is chosen.
        if (UserRegister.isCountryNotSet(country)) {
            ViewUtils.showAlert(activity, -1, activity.getString(R.string.signup_country_required));
            return false;
        }
        if (UserRegister.isGenderNotSet(gender)) {
            ViewUtils.showAlert(activity, -1, activity.getString(R.string.signup_gender_required));
            return false;
        }
        return true;
    }

    /**
     * A date picker that writes the chosen day into the field as the server's birthdate.
     */
    static void showBirthdatePicker(android.content.Context context, final EditText field) {
        // The picker opens 30 years before today when the field is empty or holds text that does
        // not parse.
        LocalDate date = new LocalDate().minusYears(30);
        String current = field.getText().toString();
        if (!TextUtils.isEmpty(current)) {
            try {
                // Joda throws IllegalArgumentException on text it cannot parse; the default date
                // is then kept.
                date = DateFormat.fmtBirthdate.parseLocalDate(current);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // DatePickerDialog months are 0-based and Joda months are 1-based: a field holding a March
        // date opens with month 2, and picking month 2 stores a LocalDate with month 3.
        new DatePickerDialog(context, (picker, year, month, day) ->
                field.setText(DateFormat.fmtBirthdate.print(new LocalDate(year, month + 1, day))),
                date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
    }

    /**
     * True when the text is a birthdate the server takes (yyyy-MM-dd).
     */
    static boolean isBirthdate(String text) {
        try {
            // Joda's IllegalFieldValueException extends IllegalArgumentException, so impossible
            // days are rejected along with malformed text; an empty string fails too.
            DateFormat.fmtBirthdate.parseLocalDate(text);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Every field is checked before returning, so all mistakes are flagged at once. Weight and
     * link are optional.
     */
    private void clickRegister() {
        // Text fields are trimmed but the password is not, so leading or trailing spaces are part
        // of it.
        String email = editEmail.getText().toString().trim();
        String password = editPassword.getText().toString();
        String firstName = editFirstName.getText().toString().trim();
        String lastName = editLastName.getText().toString().trim();
        String birthdate = editBirthdate.getText().toString().trim();
        String weightText = editWeight.getText().toString().trim();
        String url = editUrl.getText().toString().trim();
        String country = (String) spinnerCountry.getSelectedItem();
        String gender = (String) spinnerGender.getSelectedItem();
        boolean errors = false;

        if (email.isEmpty()) {
            editEmail.setError(getString(R.string.email_required));
            errors = true;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editEmail.setError(getString(R.string.email_incorrect));
            errors = true;
        }
        if (password.isEmpty()) {
            editPassword.setError(getString(R.string.password_required));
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
        // Because empty text fails to parse, the birthdate is required even though nothing checks
        // for emptiness.
        if (!isBirthdate(birthdate)) {
            editBirthdate.setError(getString(R.string.signup_birthdate_incorrect));
            errors = true;
        }
        // Null means the weight was left blank. For example, "72.5" becomes 72.5, while "72,5"
        // throws NumberFormatException and flags the field.
        Double weight = null;
        if (!weightText.isEmpty()) {
            try {
                weight = Double.valueOf(weightText);
            } catch (NumberFormatException e) {
                editWeight.setError(getString(R.string.weight_incorrect));
                errors = true;
            }
        }
        // Short-circuit evaluation means the country/gender alert is shown only once every inline
        // field error is cleared.
        if (errors || !isCountryAndGenderSet(activity, country, gender)) {
            return;
        }

        final UserRegister userRegister = new UserRegister();
        userRegister.setEmail(email);
        userRegister.setPassword(password);
        userRegister.setName(firstName);
        userRegister.setSurname(lastName);
        // The spinner holds a display name; the server receives `Utils.getLocaleCode`'s value for
        // it.
        userRegister.setCountry(Utils.getLocaleCode(country));
        userRegister.setBirthdate(birthdate);
        userRegister.setWeight(weight);
        // The gender label is passed as the spinner shows it.
        userRegister.setGender(gender);
        // A blank link leaves the field unset rather than sending an empty string.
        if (!url.isEmpty()) {
            userRegister.setUrl(url);
        }

        // The first listener is the accept button: it closes the dialog, then registers. The
        // second, decline, only closes it, leaving the form filled for another try.
        activity.showPolicyDialog((dialog, which) -> {
                    dialog.dismiss();
                    activity.register(userRegister);
                },
                (dialog, which) -> dialog.dismiss());
    }
}
