/*
 * Opens the detail screen for one forecast row; newIntent stores the row id, and createFragment
 * passes it to WeatherDetailFragment.
 */
package club.jalletia.toocold.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import club.jalletia.toocold.fragment.WeatherDetailFragment;

public class WeatherDetailActivity extends SingleFragmentActivity {
    private static final String EXTRA_WEATHER_ID = "club.jalletia.toocold.extra.weather.id";

    public static Intent newIntent(Context context, int weatherId) {
        Intent intent = new Intent(context, WeatherDetailActivity.class);
        intent.putExtra(EXTRA_WEATHER_ID, weatherId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // An intent without the extra yields id 0.
        return WeatherDetailFragment.newInstance(getIntent().getIntExtra(EXTRA_WEATHER_ID, 0));
    }
}
