/*
 * Tests HelperClass formatting against the Robolectric application context, switching units by
 * writing the units preference straight into the default SharedPreferences. Robolectric gives each
 * test a fresh application, so every test starts in metric and setImperial affects only the rest
 * of its own test.
 */
package club.jalletia.toocold;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HelperClassTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Stores "imperial" under the units key; every assertion after this call in the same test
     * expects °F and mph.
     */
    private void setImperial() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mContext.getString(R.string.pref_key_units), "imperial").commit();
    }

    @Test
    public void formatTempInCelsiusByDefaultAndFahrenheitWhenImperial() {
        assertEquals("20 °C", HelperClass.formatTemp(mContext, 20));
        // -2.6 yields -3, so the value is rounded to nearest; truncation would give -2.
        assertEquals("-3 °C", HelperClass.formatTemp(mContext, -2.6));
        setImperial();
        // 20 * 9 / 5 + 32 = 68.
        assertEquals("68 °F", HelperClass.formatTemp(mContext, 20));
        // -10 * 9 / 5 + 32 = 14.
        assertEquals("14 °F", HelperClass.formatTemp(mContext, -10));
    }

    @Test
    public void windNamesCompassSectorsAtTheirEdgesAndConvertsToMph() {
        // The pairs 22/23, 157/158 and 337/338 pin the sector edges between whole degrees: 22 is
        // still N and 23 is NE, 157 is SE and 158 is S, and 338 wraps back to N.
        assertEquals("12 km/h N", HelperClass.getFormatWind(mContext, 12, 0));
        assertEquals("12 km/h N", HelperClass.getFormatWind(mContext, 12, 22));
        assertEquals("12 km/h NE", HelperClass.getFormatWind(mContext, 12, 23));
        assertEquals("12 km/h E", HelperClass.getFormatWind(mContext, 12, 68));
        assertEquals("12 km/h SE", HelperClass.getFormatWind(mContext, 12, 157));
        assertEquals("12 km/h S", HelperClass.getFormatWind(mContext, 12, 158));
        assertEquals("12 km/h SW", HelperClass.getFormatWind(mContext, 12, 247));
        assertEquals("12 km/h W", HelperClass.getFormatWind(mContext, 12, 292));
        assertEquals("12 km/h NW", HelperClass.getFormatWind(mContext, 12, 337));
        assertEquals("12 km/h N", HelperClass.getFormatWind(mContext, 12, 338));
        setImperial();
        // 10 km/h is about 6.2 mph, shown as 6.
        assertEquals("6 mph W", HelperClass.getFormatWind(mContext, 10, 270));
    }

    @Test
    public void formatDateSaysTodayOnlyForTodayOfThisYear() {
        Calendar now = Calendar.getInstance();
        // formatDate takes seconds since the epoch, hence the division by 1000.
        assertEquals("Today", HelperClass.formatDate(mContext, now.getTimeInMillis() / 1000));

        Calendar lastYear = (Calendar) now.clone();
        lastYear.add(Calendar.YEAR, -1);
        // The same day of the year one year back differs only in the year, so it must not count as
        // Today.
        lastYear.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
        assertEquals(false, HelperClass.formatDate(mContext, lastYear.getTimeInMillis() / 1000).equals("Today"));

        Calendar day = Calendar.getInstance();
        // 5 March 2020 was a Thursday; the expected text relies on the default locale giving
        // English day and month names.
        day.set(2020, Calendar.MARCH, 5, 12, 0);
        assertEquals("Thu, 05 Mar", HelperClass.formatDate(mContext, day.getTimeInMillis() / 1000));
    }

    @Test
    public void conditionIdsMapToIconAndArtByRange() {
        // Each row holds a condition id, the expected icon and the expected art, with -1 for no
        // drawable. 199, 233 and 805 sit just outside a range, while 511 (snow among rain) and 781
        // (storm among fog) are single ids taken out of their ranges.
        int[][] table = {
                {199, -1, -1},
                {200, R.drawable.ic_storm, R.drawable.art_storm},
                {232, R.drawable.ic_storm, R.drawable.art_storm},
                {233, -1, -1},
                {300, R.drawable.ic_light_rain, R.drawable.art_light_rain},
                {321, R.drawable.ic_light_rain, R.drawable.art_light_rain},
                {500, R.drawable.ic_rain, R.drawable.art_rain},
                {504, R.drawable.ic_rain, R.drawable.art_rain},
                {511, R.drawable.ic_snow, R.drawable.art_snow},
                {520, R.drawable.ic_rain, R.drawable.art_rain},
                {531, R.drawable.ic_rain, R.drawable.art_rain},
                {600, R.drawable.ic_snow, R.drawable.art_snow},
                {622, R.drawable.ic_snow, R.drawable.art_snow},
                {701, R.drawable.ic_fog, R.drawable.art_fog},
                {761, R.drawable.ic_fog, R.drawable.art_fog},
                {781, R.drawable.ic_storm, R.drawable.art_storm},
                {800, R.drawable.ic_clear, R.drawable.art_clear},
                {801, R.drawable.ic_light_clouds, R.drawable.art_light_clouds},
                {802, R.drawable.ic_cloudy, R.drawable.art_clouds},
                {804, R.drawable.ic_cloudy, R.drawable.art_clouds},
                {805, -1, -1},
        };
        for (int[] row : table) {
            // The message carries the id, so a failure names its row.
            assertEquals("icon " + row[0], row[1], HelperClass.getIconResourceForWeatherCondition(row[0]));
            assertEquals("art " + row[0], row[2], HelperClass.getArtResourceForWeatherCondition(row[0]));
        }
    }
}
