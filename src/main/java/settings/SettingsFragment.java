package settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ixmedor.gunshooter.R;

/**
 * The settings that Prefs shows: the "checkbox" music preference, kept in the default preferences
 * file that Selection reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
