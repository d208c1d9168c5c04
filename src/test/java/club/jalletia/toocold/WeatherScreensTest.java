/*
 * Tests the forecast list, detail and settings screens, reached by tapping through from the main
 * screen. Each started intent is checked for its target class and then built into a real activity.
 * Forecast values vary, so rows are checked by shape with regular expressions rather than by exact
 * value.
 */
package club.jalletia.toocold;

import static club.jalletia.toocold.AppTestSupport.cellTexts;
import static club.jalletia.toocold.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import club.jalletia.toocold.activity.MainActivity;
import club.jalletia.toocold.activity.SettingsActivity;
import club.jalletia.toocold.activity.WeatherDetailActivity;
import club.jalletia.toocold.activity.WeatherListActivity;
import club.jalletia.toocold.fragment.WeatherListFragment;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {

    /**
     * An optional minus, digits and a space, as in "-3 " before "°C".
     */
    private static final String TEMP = "-?\\d+ ";
    /**
     * A short day and date such as "Thu, 05 Mar", 11 characters long.
     */
    private static final String WEEKDAY_DATE = "\\w{3}, \\d{2} \\w{3}";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installApp();
    }

    /** Taps London on the main screen and shows the forecast list that it opens. */
    private static ListView openLondonList(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gridview_location);
        // Position 0 is London; passing the row id mimics a real tap on the grid.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WeatherListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(WeatherListActivity.class, intent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.weather_listView);
        // Waits for the loader to fill the list.
        waitUntil(() -> listView.getChildCount() > 2);
        return listView;
    }

    /** Taps a day of the list and shows the detail screen that it opens. */
    private static Activity openDetail(ListView listView, int position) {
        listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
        // The list view's context is its hosting activity, which records the intent that the tap
        // started.
        Intent intent = shadowOf((Activity) listView.getContext()).getNextStartedActivity();
        assertEquals(WeatherDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WeatherDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTodayThenOneRowADayAndDetailShowsTheTappedDay() {
        ListView listView = openLondonList(AppTestSupport.startMainScreen());

        assertEquals(16, listView.getCount());
        String today = cellTexts(listView).get(0);
        // cellTexts joins a row's texts with " | ", so today's row reads place, Today, four
        // temperatures, then a description.
        assertTrue(today, today.matches("London, GB \\| Today \\| (" + TEMP + "°C \\| ){4}[a-z ]+"));
        String tomorrow = cellTexts(listView).get(1);
        // Later rows show a date, a description and one temperature.
        assertTrue(tomorrow, tomorrow.matches(WEEKDAY_DATE + " \\| [a-z ]+ \\| " + TEMP + "°C"));

        Activity detail = openDetail(listView, 1);
        assertEquals("London, GB", text(detail, R.id.detail_location));
        // The first 11 characters of the row are its date.
        assertEquals(tomorrow.substring(0, 11), text(detail, R.id.detail_date));
        for (int id : new int[]{R.id.detail_temp_morn, R.id.detail_temp_day, R.id.detail_temp_even, R.id.detail_temp_night}) {
            assertTrue(text(detail, id).matches(TEMP + "°C"));
        }
        assertTrue(tomorrow.contains(text(detail, R.id.detail_description)));
        assertTrue(text(detail, R.id.detail_wind_value).matches("\\d+ km/h (N|NE|E|SE|S|SW|W|NW)"));
        assertTrue(text(detail, R.id.detail_clouds_value).matches("\\d+ %"));
        assertTrue(text(detail, R.id.detail_pressure_value).matches("\\d+ hPa"));
        assertTrue(text(detail, R.id.detail_humidity_value).matches("\\d+ %"));
    }

    @Test
    public void newListFragmentForALoadedPlaceShowsItsForecast() {
        ListView listView = openLondonList(AppTestSupport.startMainScreen());
        FragmentActivity list = (FragmentActivity) listView.getContext();
        // commitNow runs the replacement at once, so the next line already finds the new
        // fragment's list.
        list.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, WeatherListFragment.newInstance(1)).commitNow();

        ListView newList = (ListView) list.findViewById(R.id.weather_listView);
        assertNotSame(listView, newList);
        // The new fragment shows all 16 rows without any wait, because the data for place 1 is
        // already loaded.
        assertEquals(16, newList.getCount());
    }

    @Test
    public void imperialSettingShowsFahrenheitAndMph() {
        MainActivity main = AppTestSupport.startMainScreen();
        ListView metricList = openLondonList(main);
        String metricToday = cellTexts(metricList).get(0);

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Fires the settings menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        @SuppressWarnings("deprecation")
        ListPreference units = (ListPreference) settings.findPreference(main.getString(R.string.pref_key_units));
        assertEquals(main.getString(R.string.pref_def_units_metric), units.getValue());
        // Clicking position 0 of the preference screen opens the units list's dialog.
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Waits until both unit choices are laid out before tapping one.
        waitUntil(() -> dialog.getListView().getChildCount() == 2);
        // Position 1 is Imperial, as the next line confirms.
        shadowOf(dialog.getListView()).performItemClick(1);
        waitUntil(() -> "Imperial".equals(units.getEntry()));

        ListView listView = openLondonList(main);
        String today = cellTexts(listView).get(0);
        assertTrue(today, today.matches("London, GB \\| Today \\| (" + TEMP + "°F \\| ){4}[a-z ]+"));
        // The numbers change too, not only the unit label.
        assertNotEquals(metricToday.replace("°C", "°F"), today);
        Activity detail = openDetail(listView, 1);
        assertTrue(text(detail, R.id.detail_temp_day).endsWith("°F"));
        assertTrue(text(detail, R.id.detail_wind_value).matches("\\d+ mph (N|NE|E|SE|S|SW|W|NW)"));
    }
}
