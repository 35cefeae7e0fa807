// Stand-in for the android-support-v4-preferencefragment library: a support-v4 Fragment that shows framework preferences in the ListView @android:id/list of its view.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.widget.ListView;

/**
 * Preferences persist to the default SharedPreferences. A row tap reaches the preference's
 * click handling, so a ListPreference opens its dialog and stores the chosen value.
 */
public class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    /** Adds the preferences of an XML resource to the screen. */
    public void addPreferencesFromResource(int preferencesResId) {
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen.findPreference(key);
    }

    /** The view exists by now, whichever layout the subclass returned from onCreateView. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferenceScreen.bind((ListView) getView().findViewById(android.R.id.list));
    }
}
