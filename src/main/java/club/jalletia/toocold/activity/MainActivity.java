/*
 * Main screen that hosts MainFragment, a toolbar with a settings entry and two floating buttons
 * for choosing a location. The GPS button starts LocationService when the GPS provider is on, or
 * opens system location settings when it is off. The map button opens MapsActivity for a result,
 * and the returned coordinates go to InsertLocationsTask. Both buttons check for an active network
 * connection first.
 */
package club.jalletia.toocold.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import club.jalletia.toocold.R;
import club.jalletia.toocold.fragment.MainFragment;
import club.jalletia.toocold.service.LocationService;
import club.jalletia.toocold.task.InsertLocationsTask;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed with the MapsActivity intent when the map picker is started.
     */
    private static final int REQUEST_CODE_MAP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coordinator);

        initToolbar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new MainFragment is added only when none is found, which avoids stacking a second copy.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new MainFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
        FloatingActionButton locationGPSButton = (FloatingActionButton)findViewById(R.id.location_gps);
        FloatingActionButton locationMAPButton = (FloatingActionButton)findViewById(R.id.location_map);
        locationGPSButton.setOnClickListener(this);
        locationMAPButton.setOnClickListener(this);

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false for any item other than settings leaves that item to the default
                // menu handling.
                boolean eventConsumed = false;
                if (item.getItemId() == R.id.action_settings) {
                    Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                    eventConsumed = true;
                }
                return eventConsumed;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            double latitude = data.getDoubleExtra("club.jalletia.toocold.extra.latitude", 0);
            double longitude = data.getDoubleExtra("club.jalletia.toocold.extra.longitude", 0);
            // The task receives latitude first and longitude second.
            new InsertLocationsTask(this)
                    .execute(latitude, longitude);
        }
    }

    /**
     * With GPS off, the user is sent to system location settings and has to press the button again
     * after enabling it; LocationService is started only when the provider is enabled.
     */
    private void getCoordinates(){
        LocationManager locationManager
                = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGPSEnabled) {
            Intent intent = new Intent(MainActivity.this, LocationService.class);
            startService(intent);
        } else {
            Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onClick(View v) {
        // Both location actions need the network; when it is unavailable, a short toast is shown
        // and nothing else happens.
        if (isNetworkAvailable()) {
            switch (v.getId()) {
                case R.id.location_gps:
                    getCoordinates();
                    break;
                case R.id.location_map:
                    Intent mapsIntent = new Intent(MainActivity.this, MapsActivity.class);
                    startActivityForResult(mapsIntent, REQUEST_CODE_MAP);
                    break;
            }
        } else {
            Toast.makeText(MainActivity.this, getResources()
                    .getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
        }
    }
}
