/*
 * Shows the preferences screen from R.xml.preferences and wires two entries: a switch keyed
 * use_os_language and a language list keyed list_languages. The list shows the locale stored under
 * the locale key in the default shared preferences. Picking a language saves it there and applies
 * it at once to the default Locale and to the activity's base resources. A click on the switch
 * only logs and shows a toast.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.BaseActivity;

import java.util.Locale;

public class PreferencesFragment extends PreferenceFragmentCompat {
    public ListPreference app_language;
    public SwitchPreferenceCompat use_os_language;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Log.d("Prefs", "saved locale: " + mSharedPreferences.getString("locale", "undefined"));

        // The same reference is captured by the language listener below.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.setTitle(R.string.menu_preferences);

        setPreferencesFromResource(R.xml.preferences, rootKey);
        use_os_language = (SwitchPreferenceCompat) findPreference("use_os_language");
        use_os_language.setOnPreferenceClickListener(this::onOsLanguageClicked);

        app_language = (ListPreference) findPreference("list_languages");
        // When nothing has been saved, the list gets the value undefined, the same default the log
        // line above prints.
        app_language.setValue(mSharedPreferences.getString("locale", "undefined"));
        app_language.setOnPreferenceChangeListener(
                (preference, newValue) -> handleLocaleSwitch(mSharedPreferences, activity, preference, newValue));
    }

    public boolean onOsLanguageClicked(Preference preference) {
        Log.d("Prefs", "switch clicked");
        Toast.makeText(getActivity(), "Pref clicked", Toast.LENGTH_SHORT).show();
        // Returning false reports the click as not handled, so the switch's own default handling
        // still runs.
        return false;
    }

    public static boolean handleLocaleSwitch(SharedPreferences sp, BaseActivity activity, Preference preference, Object newValue) {
        // Written with apply, which saves asynchronously, before the locale is built from the same
        // string.
        sp.edit().putString("locale", newValue.toString()).apply();
        // The chosen list value is used as a language code; for example, a value of de gives a
        // locale with language de and no country.
        Locale locale = new Locale(newValue.toString());
        Locale.setDefault(locale);
        Resources resources = activity.getBaseContext().getResources();
        // Copies the current configuration so that only the locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        // setLocale exists from API 17; older versions set the public locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Updates the resources in place; views already on screen keep their old text until they
        // are rebuilt.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Returning false rejects the change, so the ListPreference does not store newValue
        // itself; the value is saved under locale above.
        return false;
    }

}
