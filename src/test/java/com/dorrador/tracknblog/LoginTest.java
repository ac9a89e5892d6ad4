/*
 * Drives the login screen's jobs end to end, always entering through the splash activity as a
 * launch would: e-mail login and its errors, password recovery, e-mail and social sign-up, login
 * of a known social account, logout, a rejected token and shutdown. splashNext starts the splash
 * and reads the intent it fires, and openLogin or loggedInStart build the next activity from that
 * intent. The click, type and choose helpers then act on views, and click idles the main looper
 * afterwards. Accounts that must already exist are created over HTTP by register, and the social
 * tests set the stub.account properties before clicking.
 */
package com.dorrador.tracknblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.ui.activities.ExitActivity;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.SplashActivity;
import com.dorrador.tracknblog.ui.fragments.login.LoginEmailFragment;
import com.dorrador.tracknblog.ui.fragments.login.PasswordRecoveryFragment;
import com.dorrador.tracknblog.ui.fragments.login.SignUpEmailFragment;
import com.dorrador.tracknblog.ui.fragments.login.SignUpSocialFragment;
import com.dorrador.tracknblog.ui.fragments.main.LeftMenuFragment;
import com.dorrador.tracknblog.utils.Utils;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the login screen, each from the app's start, against the stand-in backend.
 * The backend keeps its users for the whole run, so every test uses its own e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Runs before every test, so the backend is up before any helper or screen sends a
        // request.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Cleared after each test, so a later social login cannot pick up the account an earlier
        // test set.
        System.clearProperty("stub.account.email");
        System.clearProperty("stub.account.name");
    }

    @Test
    public void emailLoginOpensMainScreen() {
        // The account is created on the backend before the app starts, so the login has someone to
        // find.
        register("ann@example.com", "secret1");
        LoginActivity login = openLogin();
        // The click swaps in the e-mail form, and the idle inside click lets that fragment change
        // finish before the check.
        click(login, R.id.btnLoginEmail);
        assertTrue(login.getCurrentFragment() instanceof LoginEmailFragment);

        type(login, R.id.etUsername, "ann@example.com");
        type(login, R.id.etPassword, "secret1");
        click(login, R.id.btnLogin);

        // nextActivity polls until an explicit intent appears, because the login request answers
        // off the main thread.
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        // The stored user is looked up by the ID that User.loadUserID returns, so the login must
        // have saved both.
        assertEquals("ann@example.com", UserRepo.getInstance().getUser(User.loadUserID()).getEmail());
        assertNotNull(Token.getTokenPref());
        assertNotNull(Tracker.getTrackerPref());
    }

    @Test
    public void emailLoginRefusesEmptyPasswordAndShowsServerMessage() {
        register("ben@example.com", "secret2");
        LoginActivity login = openLogin();
        click(login, R.id.btnLoginEmail);
        type(login, R.id.etUsername, "ben@example.com");
        click(login, R.id.btnLogin);
        // An empty password is caught on the device: the field carries the password_required error
        // and prDialog is still null.
        assertEquals(login.getString(R.string.password_required), field(login, R.id.etPassword).getError().toString());
        assertNull(login.prDialog);

        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The server's own wording is compared verbatim, and waitFor retries until the alert shows
        // it.
        TestSupport.waitFor(() -> "Unable to log in with provided credentials.".equals(alertMessage()));
        // nextScreen answers at once, with null when no screen was started; nextActivity would
        // keep waiting.
        assertNull(nextScreen(login));
        assertNull(Token.getTokenPref());
    }

    @Test
    public void passwordRecoveryReturnsToEmailLogin() {
        register("cleo@example.com", "secret3");
        LoginActivity login = openLogin();
        click(login, R.id.btnLoginEmail);
        click(login, R.id.btnPasswordRecovery);
        assertTrue(login.getCurrentFragment() instanceof PasswordRecoveryFragment);

        type(login, R.id.etUsername, "cleo@example.com");
        click(login, R.id.btnRestore);

        // Recovery first switches back to the e-mail login form and then shows the success alert,
        // so the two waits run in that order.
        TestSupport.waitFor(() -> login.getCurrentFragment() instanceof LoginEmailFragment);
        TestSupport.waitFor(() -> login.getString(R.string.success_pass_reset).equals(alertMessage()));
    }

    @Test
    public void emailSignUpOpensMainScreenWithWelcome() {
        LoginActivity login = openLogin();
        click(login, R.id.btnSignUp);
        assertTrue(login.getCurrentFragment() instanceof SignUpEmailFragment);

        type(login, R.id.etEmail, "dora@example.com");
        type(login, R.id.etPassword, "secret4");
        type(login, R.id.etFirstName, "Dora");
        type(login, R.id.etLastName, "Berg");
        type(login, R.id.etBirthdate, "1990-04-02");
        type(login, R.id.etWeight, "61.5");
        // choose selects by the adapter's entry text, so the label has to equal a list entry
        // exactly.
        choose(login, R.id.spCountry, "Germany");
        choose(login, R.id.spGender, "Female");
        click(login, R.id.btnRegister);
        // The policy dialog appears only after Register, and the main screen opens only once it is
        // accepted.
        acceptPolicy();

        Intent next = nextActivity(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The register extra set to true tells the main screen it follows a sign-up and not a
        // plain login.
        assertTrue(next.getBooleanExtra("register", false));
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        assertEquals("Dora", user.getFirstName());
        assertEquals("Female", user.getGender());
        // The spinner's "Germany" is stored on the user as the country code DE.
        assertEquals("DE", user.getCountry().getCode());
    }

    @Test
    public void signUpListsCountriesInEnglishAndKeepsTheChosenLanguage() {
        // German, as the preferences screen stores it; the splash sets it as the default.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("locale", "de").commit();
        // The list is built once, by the first screen that asks; here the sign-up builds it.
        Utils.getCountries().clear();
        // The locale is German here, yet the country list below must still hold English names.
        LoginActivity login = openLogin();
        click(login, R.id.btnSignUp);
        // Finding "Germany" shows that the list was built with English names while the language
        // preference is German.
        choose(login, R.id.spCountry, "Germany");
        // The default locale is still German after the sign-up screen has built the list.
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void socialLoginOfNewAccountCompletesSignUp() {
        // These properties decide which account the social login hands back to the app.
        System.setProperty("stub.account.email", "eli@example.com");
        System.setProperty("stub.account.name", "Eli Novak");
        LoginActivity login = openLogin();
        click(login, R.id.btnLoginFacebook);
        // A new social account goes through the policy dialog first and only then gets the
        // SignUpSocialFragment.
        acceptPolicy();
        TestSupport.waitFor(() -> login.getCurrentFragment() instanceof SignUpSocialFragment);

        // The account name "Eli Novak" is split at the space: Eli lands in the first name here,
        // and Novak in the last name checked below.
        assertEquals("Eli", field(login, R.id.etFirstName).getText().toString());
        assertEquals("eli@example.com", field(login, R.id.etEmail).getText().toString());
        choose(login, R.id.spCountry, "Austria");
        click(login, R.id.btnRegister);

        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        assertEquals("Novak", user.getLastName());
        assertEquals("AT", user.getCountry().getCode());
    }

    @Test
    public void googleSignInOfNewAccountCompletesSignUp() {
        System.setProperty("stub.account.email", "gil@example.com");
        System.setProperty("stub.account.name", "Gil Moreau");
        LoginActivity login = openLogin();
        // Clicking builds the sign-in request; the intent it starts is read next without idling
        // further.
        click(login, R.id.btnLoginGoogle2);
        // The account chooser answers the app's sign-in request.
        Intent started = nextScreen(login);
        // Building the hub from the app's own request runs the sign-in, and the hub sets its
        // result during setup.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, started).setup().get();
        // The hub's result code and intent are handed back to the login activity as the system
        // would after the hub finishes.
        shadowOf(login).receiveResult(started, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        acceptPolicy();
        TestSupport.waitFor(() -> login.getCurrentFragment() instanceof SignUpSocialFragment);

        assertEquals("Moreau", field(login, R.id.etLastName).getText().toString());
        assertEquals("gil@example.com", field(login, R.id.etEmail).getText().toString());
        // Google gives no birthdate, country or gender: the pilot completes them.
        type(login, R.id.etBirthdate, "1988-06-12");
        choose(login, R.id.spCountry, "France");
        choose(login, R.id.spGender, "Male");
        click(login, R.id.btnRegister);

        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        // The first name also comes from the account name, split at the space.
        assertEquals("Gil", user.getFirstName());
        assertEquals("FR", user.getCountry().getCode());
    }

    @Test
    public void socialLoginOfKnownAccountLogsStraightIn() {
        // The backend already knows this e-mail, so the social login skips the policy dialog and
        // the sign-up form.
        register("fay@example.com", "secret5");
        System.setProperty("stub.account.email", "fay@example.com");
        LoginActivity login = openLogin();
        click(login, R.id.btnLoginFacebook);

        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertEquals("fay@example.com", UserRepo.getInstance().getUser(User.loadUserID()).getEmail());
    }

    @Test
    public void logoutFromDrawerClearsUserAndOpensLogin() {
        // loggedIn goes through a full e-mail login and then a fresh splash, so the main screen
        // starts as on a later launch.
        MainActivity main = loggedIn("gus@example.com");
        chooseMenu(main, LeftMenuFragment.MenuItem.Logout);
        // Logout asks for confirmation first, and confirmAlert presses its positive button.
        confirmAlert();

        assertEquals(LoginActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        // The main screen finishes itself after starting the login.
        assertTrue(main.isFinishing());
        assertNull(Token.getTokenPref());
        // The local user record is removed as well as the token.
        assertNull(UserRepo.getInstance().getUser(User.loadUserID()));
    }

    @Test
    public void tokenRejectedByServerLogsOut() {
        // loggedInStart leaves a valid token stored; it is replaced below before the main screen
        // exists.
        Intent start = loggedInStart("hal@example.com");
        // The server no longer knows the stored token: the main screen's first request gets a 403.
        new Token("revoked").saveInPref();
        // Built only after the swap, so the main screen's first request already carries the
        // revoked token.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        assertEquals(LoginActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        assertNull(Token.getTokenPref());
        assertNull(UserRepo.getInstance().getUser(User.loadUserID()));
    }

    @Test
    public void shutdownClosesTheApp() {
        MainActivity main = loggedIn("ivy@example.com");
        chooseMenu(main, LeftMenuFragment.MenuItem.Shutdown);
        confirmAlert();

        Intent next = nextActivity(main);
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the exit screen replace the whole task, not sit on top of
        // it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        // ExitActivity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, next).setup().get().isFinishing());
    }

    // ----- the app's own ways in -----

    /** The screen the launcher's splash opens with no stored user. */
    private static LoginActivity openLogin() {
        // With no stored user the splash must choose the login screen, and the assertion fails the
        // test otherwise.
        Intent next = splashNext();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Lets the login screen's posted start-up work run before the test acts on it.
        idle();
        assertFalse(login.isFinishing());
        return login;
    }

    /** Logs in by e-mail, then starts the app again: the splash now opens the main screen. */
    private static Intent loggedInStart(String email) {
        register(email, "secret");
        LoginActivity login = openLogin();
        click(login, R.id.btnLoginEmail);
        type(login, R.id.etUsername, email);
        type(login, R.id.etPassword, "secret");
        click(login, R.id.btnLogin);
        // The intent is thrown away: the call only waits until the login has finished and stored
        // the user, so the second splash finds it.
        nextActivity(login);
        Intent next = splashNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MainActivity loggedIn(String email) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedInStart(email)).setup().get();
        idle();
        return main;
    }

    private static Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's virtual clock by 1.6 s, so the splash's delayed work within
        // that span runs before its intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return nextScreen(splash);
    }

    private static void chooseMenu(MainActivity main, LeftMenuFragment.MenuItem item) {
        // The drawer is the fragment held in R.id.menu_frame.
        LeftMenuFragment menu = (LeftMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Enum constants are compared by identity, and every matching row is clicked.
            if (list.getAdapter().getItem(i) == item) {
                // No row view is passed, so the click listener gets null for the view, with
                // position and id both set to i.
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    // ----- views and dialogs -----

    private static void idle() {
        // idle runs only the tasks already due and does not move the virtual clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener at once, and the idle then runs whatever the listener
        // posted.
        activity.findViewById(id).performClick();
        idle();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        // The text is set without idling, because setting text starts nothing in these forms that
        // the next step must wait for.
        field(activity, id).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static void choose(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        // getPosition gives the index of the first entry equal to the given text.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    /** The next screen the activity starts; the system's permission requests are passed over. */
    private static Intent nextActivity(Activity activity) {
        // A one-element array lets the lambda hand out the intent it found, since a lambda may
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll consumes started intents, so an intent read here cannot be read again by a
        // later call.
        TestSupport.waitFor(() -> (next[0] = nextScreen(activity)) != null);
        return next[0];
    }

    private static Intent nextScreen(Activity activity) {
        Intent intent;
        // Drains the started-activity queue: intents without a component, such as system
        // permission requests, are consumed and dropped, and the first explicit one is returned.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a message view, such as the policy dialog, gives null here.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // A dialog that is no longer showing counts as no message.
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    /** Accepts the privacy policy dialog that a sign-up shows. */
    private static void acceptPolicy() {
        // Waits for the dialog whose view holds txt_policy, so a progress dialog or alert shown
        // earlier is not taken for it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_policy) != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what accepting the policy posted, such as the sign-up request.
        idle();
    }

    private static void confirmAlert() {
        // Waits for any showing dialog with a message, and the cast then takes it for an androidx
        // AlertDialog, while acceptPolicy handles a platform one.
        TestSupport.waitFor(() -> alertMessage() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ----- the stand-in backend -----

    /** Registers a user on the backend, as another device would. */
    private static void register(String email, String password) {
        // Every registered account gets the same fixed profile, and e-mail and password go into
        // the JSON as they are, so they must hold no quotes.
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"first_name\":\"Test\",\"last_name\":\"Pilot\",\"country\":\"CH\",\"gender\":\"M\",\"birthdate\":\"1985-01-01\"}";
        try {
            // The path is appended directly to the tracknblog.apiUrl property, which therefore has
            // to end with a slash.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tracknblog.apiUrl") + "api/user/register").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test, and I/O errors below are rethrown as
            // AssertionError so they also show as failures.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
