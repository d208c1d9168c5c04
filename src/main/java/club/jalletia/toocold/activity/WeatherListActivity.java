/*
 * Opens the forecast list for one place; newIntent stores the place id, and createFragment passes
 * it to WeatherListFragment.
 */
package club.jalletia.toocold.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import club.jalletia.toocold.fragment.WeatherListFragment;

public class WeatherListActivity extends SingleFragmentActivity {
    private static final String EXTRA_LOCATION_ID = "club.jalletia.toocold.extra.location.id";

    public static Intent newIntent(Context context, int locationId) {
        Intent intent = new Intent(context, WeatherListActivity.class);
        intent.putExtra(EXTRA_LOCATION_ID, locationId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // An intent without the extra yields id 0.
        return WeatherListFragment.newInstance(getIntent().getIntExtra(EXTRA_LOCATION_ID, 0));
    }
}
