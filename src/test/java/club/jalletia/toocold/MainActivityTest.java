/*
 * End-to-end tests of the main screen: each test starts the forecast server and grants location
 * permission, then checks what lands in the content provider, preferences, toasts, dialogs and
 * started intents. Background work runs on real threads, so results are awaited with waitUntil.
 * settle waits a fixed second where the expected outcome is that nothing happens. The three seeded
 * places get 16 forecast rows each, 48 in all.
 */
package club.jalletia.toocold;

import static club.jalletia.toocold.AppTestSupport.cellTexts;
import static club.jalletia.toocold.AppTestSupport.count;
import static club.jalletia.toocold.AppTestSupport.startMainScreen;
import static club.jalletia.toocold.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import club.jalletia.toocold.activity.MainActivity;
import club.jalletia.toocold.activity.MapsActivity;
import club.jalletia.toocold.database.ContractClass;
import club.jalletia.toocold.service.LocationService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric builds for the current test; shadow settings on its system
     * services do not carry over to other tests.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installApp();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridview_location);
    }

    /** Gives background work that should not have started a second to show itself. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only once the clock passes end, so the main looper keeps idling
        // for about a second, well under waitUntil's 15-second limit.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void mainScreenShowsSeededPlacesAndRefreshesTheirForecast() {
        MainActivity activity = startMainScreen();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("TooCold", toolbar.getTitle());
        assertEquals(1, toolbar.getMenu().size());
        assertEquals("Settings", toolbar.getMenu().getItem(0).getTitle());
        assertEquals(Arrays.asList("London, GB", "Beijing, CN", "Moscow, RU"), cellTexts(grid(activity)));
        // This assumes the seeded places have ids 1 to 3.
        for (int locationId = 1; locationId <= 3; locationId++) {
            assertEquals(16, count(ContractClass.Weather.CONTENT_URI, "location_id = ?", String.valueOf(locationId)));
        }
        // The default -1 makes a missing timestamp fail the check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getLong("pref_last_date_update", -1) > 0);
    }

    @Test
    public void refreshWithinTwoWholeHoursFetchesNothing() {
        // 2 h 59 min ago is 179 minutes, only two whole hours, which is too soon for a refresh;
        // the three hours at the failed-refresh test do trigger one.
        long lastUpdate = System.currentTimeMillis() - (2 * 60 + 59) * 60 * 1000L;
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putLong("pref_last_date_update", lastUpdate).commit();

        // Built directly, because startMainScreen would wait for 48 rows that never come.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> grid(activity).getChildCount() == 3);
        settle();
        // The database starts empty and nothing was fetched.
        assertEquals(0, count(ContractClass.Weather.CONTENT_URI, null));
        // With no fetch, the stored time stays as written.
        assertEquals(lastUpdate, PreferenceManager.getDefaultSharedPreferences(mApp).getLong("pref_last_date_update", -1));
    }

    @Test
    public void failedRefreshKeepsStoredForecasts() throws Exception {
        // Fills the 48 rows first, so the test can show they survive.
        startMainScreen();
        long lastUpdate = System.currentTimeMillis() - 3 * 3600 * 1000L;
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putLong("pref_last_date_update", lastUpdate).commit();
        // Binding port 0 picks a free port, and closing it leaves nothing listening there, so
        // routing the proxy to it makes the refresh connection fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> grid(activity).getChildCount() == 3);
        settle();
        // All 48 earlier rows are still stored.
        assertEquals(48, count(ContractClass.Weather.CONTENT_URI, null));
        // A failed refresh does not move the timestamp, so the next start retries.
        assertEquals(lastUpdate, PreferenceManager.getDefaultSharedPreferences(mApp).getLong("pref_last_date_update", -1));
    }

    @Test
    public void withoutNetworkStartAndButtonsOnlyToast() {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("network is not available", ShadowToast.getTextOfLatestToast());

        // Without a network, the GPS button shows the same toast and starts no location service.
        activity.findViewById(R.id.location_gps).performClick();
        assertEquals(mApp.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedService());
        settle();
        assertEquals(0, count(ContractClass.Weather.CONTENT_URI, null));
    }

    @Test
    public void deleteFromContextMenuRemovesPlaceAndItsForecast() {
        MainActivity activity = startMainScreen();
        GridView grid = grid(activity);
        // The cursor row id of London, read before it is deleted.
        long londonId = grid.getItemIdAtPosition(0);

        // The long click opens the context menu, which Robolectric shows as an AlertDialog with
        // one list row per item.
        grid.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);

        // The grid reloads once the deletion goes through the provider.
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("Beijing, CN", "Moscow, RU"), cellTexts(grid));
        assertEquals(0, count(ContractClass.Weather.CONTENT_URI, "location_id = ?", String.valueOf(londonId)));
        // 48 - 16 = 32 rows remain for Beijing and Moscow.
        assertEquals(32, count(ContractClass.Weather.CONTENT_URI, null));
    }

    @Test
    public void gpsFixAddsNearestCityWithForecastAndNotification() {
        MainActivity activity = startMainScreen();
        LocationManager locationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, the click starts LocationService instead of opening the settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        activity.findViewById(R.id.location_gps).performClick();
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds this one and runs its
        // start command itself.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);

        // A point in central Paris; the nearest-city lookup has to resolve it to Paris, FR.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners registered with the location manager.
        shadowOf(locationManager).simulateLocation(fix);

        waitUntil(() -> cellTexts(grid(activity)).contains("Paris, FR"));
        // JoinTables pairs forecast rows with place names, so this counts Paris's 16 rows.
        assertEquals(16, count(ContractClass.JoinTables.CONTENT_URI, "name = ?", "Paris"));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, naming the place that was added.
        waitUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("Paris, FR",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void gpsOffOpensLocationSettings() {
        MainActivity activity = startMainScreen();
        LocationManager locationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        activity.findViewById(R.id.location_gps).performClick();

        // With GPS off, the click opens the location settings and starts no service.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void mapTapAddsNearestCityAndBackAddsNothing() {
        MainActivity activity = startMainScreen();

        activity.findViewById(R.id.location_map).performClick();
        // Robolectric records the request for a result instead of launching MapsActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), started.intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, started.intent).setup().get();
        // A condition that is already true still idles the main looper once, which lays out the
        // map and gives it a size.
        waitUntil(() -> true);
        View map = ((ViewGroup) maps.findViewById(android.R.id.content)).getChildAt(0);
        // The inverse of MapsActivity's formulas: longitude 139.69 lands at 319.69/360 of the
        // width and latitude 35.69 at 54.31/180 of the height, a point in Tokyo.
        float x = (float) ((139.69 + 180) / 360 * map.getWidth());
        float y = (float) ((90 - 35.69) / 180 * map.getHeight());
        // A DOWN before the UP makes a full gesture; MapsActivity acts only on the UP.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(maps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        // The 0.5° tolerance absorbs float pixel rounding.
        assertEquals(35.69, result.getDoubleExtra(MapsActivity.EXTRA_LATITUDE, 0), 0.5);
        assertEquals(139.69, result.getDoubleExtra(MapsActivity.EXTRA_LONGITUDE, 0), 0.5);

        // Hands the map result back to MainActivity as the system would.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitUntil(() -> cellTexts(grid(activity)).contains("Tokyo, JP"));
        assertEquals(16, count(ContractClass.JoinTables.CONTENT_URI, "name = ?", "Tokyo"));

        activity.findViewById(R.id.location_map).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        MapsActivity backed = Robolectric.buildActivity(MapsActivity.class, started.intent).setup().get();
        // Going back without a tap leaves the default RESULT_CANCELED and no result data.
        backed.onBackPressed();
        shadowOf(activity).receiveResult(started.intent, shadowOf(backed).getResultCode(), shadowOf(backed).getResultIntent());
        settle();
        // The three seeded places plus Tokyo; the cancelled pick added nothing.
        assertEquals(4, count(ContractClass.Locations.CONTENT_URI, null));
    }
}
