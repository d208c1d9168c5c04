package club.jalletia.toocold.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import club.jalletia.toocold.R;

/**
 * The units setting that HelperClass.isMetric reads from the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addPreferencesFromResource is deprecated on PreferenceActivity, which the annotation
        // above silences.
        addPreferencesFromResource(R.xml.preferences);
    }
}
