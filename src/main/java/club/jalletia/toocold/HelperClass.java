/*
 * Static helpers that turn stored weather values into display strings and drawable ids.
 * Temperature and wind read the units preference through isMetric on every call. formatDate
 * decides whether a timestamp falls on the current day. The two resource lookups map weather
 * condition codes to drawables using the same code ranges. No state is kept between calls apart
 * from the shared preferences.
 */
package club.jalletia.toocold;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HelperClass {

    /**
     * Takes the temperature in Celsius and converts it to Fahrenheit only when the units
     * preference is not metric; Math.round rounds halves up, so 20.5 gives "21 °C", and 20 in
     * imperial gives 20 * 9 / 5 + 32 = 68, shown as "68 °F".
     */
    public static String formatTemp(Context context, double temp) {
        String result = "0";
        if (!isMetric(context)) {
            double tempF = temp * 9 / 5 + 32;
            result = String.valueOf(Math.round(tempF)) + " °F";
        } else {
            result = String.valueOf(Math.round(temp)) + " °C";
        }
        return result;
    }

    /**
     * Returns the device language code when it is in the list below, otherwise "en"; for example a
     * device set to "fr" gets "en", while "de" is returned unchanged.
     */
    public static String getLanguageForUrl() {
        String language = Locale.getDefault().getLanguage();
        String[] languages = {"en", "ru", "it", "es", "uk", "de", "pt", "ro", "ro", "pl", "fi", "nl", "bg", "sv", "tr", "hr", "ca", "zh"};
        boolean contains = false;
        for (String lang: languages) {
            if (language.equals(lang)) contains = true;
        }
        if (!contains) language = "en";
        return language;
    }

    /**
     * The timestamp is treated as seconds and multiplied by 1000 for Date and SimpleDateFormat; a
     * time on the current day yields the localized "today" string, otherwise the pattern gives
     * abbreviated weekday, two-digit day and abbreviated month in the device locale.
     */
    public static String formatDate(Context context, long dateInMillis) {
        String result;
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dateInMillis*1000));
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());

        now.setTime(new Date(System.currentTimeMillis()));
        // The year must match too, because DAY_OF_YEAR repeats every year; both calendars use the
        // default time zone.
        if ((calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) &&
                (calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR))) {
            result = context.getString(R.string.today);
        } else {
            result = sdf.format(dateInMillis*1000);
        }
        return result;
    }

    public static String formatHumidity(double hum) {
        return String.valueOf(Math.round(hum)) + " %";
    }
    /**
     * Rounds the value and appends the unit string resource; no unit conversion happens, whatever
     * the units preference is.
     */
    public static String formatPressure(Context context, double press) {
        return String.valueOf(Math.round(press)) + context.getString(R.string.unit_pressure);
    }

    /**
     * Metric values are shown as given; imperial multiplies by the miles-per-kilometre factor, so
     * 10 becomes about 6.21. The degrees map to eight 45-degree sectors centred on the compass
     * points, with N wrapping across 0, so 100 gives "E" and 350 gives "N".
     */
    public static String getFormatWind(Context context, @SuppressWarnings("SameParameterValue") double wind, int deg) {
        int windFormat;
        if (isMetric(context)) {
            windFormat = R.string.format_wind_kmh;
        } else {
            windFormat = R.string.format_wind_mph;
            wind *= 0.6213712096214294;
        }
        String strdeg = "Unknown";

        if (deg >= 337.5 || deg < 22.5) {
            strdeg = "N";
        } else if (deg >= 22.5 && deg < 67.5) {
            strdeg = "NE";
        } else if (deg >= 67.5 && deg < 112.5) {
            strdeg = "E";
        } else if (deg >= 112.5 && deg < 157.5) {
            strdeg = "SE";
        } else if (deg >= 157.5 && deg < 202.5) {
            strdeg = "S";
        } else if (deg >= 202.5 && deg < 247.5) {
            strdeg = "SW";
        }else if (deg >= 247.5 && deg < 292.5) {
            strdeg = "W";
        }else if (deg >= 292.5 && deg < 337.5) {
            strdeg = "NW";
        }
        // The wind format resource receives the converted double and the direction label in that
        // order, so its placeholders must accept a number and then a string.
        String result = String.format(context.getString(windFormat), wind, strdeg);
        return result;
    }

    /**
     * A missing preference falls back to the metric default, so it counts as metric; any stored
     * value other than the metric one is treated as imperial.
     */
    public static boolean isMetric(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String s = prefs.getString(context.getString(R.string.pref_key_units),
                context.getString(R.string.pref_def_units_metric));
        return s.equals(context.getString(R.string.pref_def_units_metric));
    }

    /**
     * Branches are tested in order and the first match wins; for example 502 gives ic_rain, 803
     * gives ic_cloudy, and a code in no range, such as 900, returns -1.
     */
    public static int getIconResourceForWeatherCondition(int weatherId) {
        int resourceId = -1;
        if (weatherId >= 200 && weatherId <= 232) {
            resourceId = R.drawable.ic_storm;
        } else if (weatherId >= 300 && weatherId <= 321) {
            resourceId = R.drawable.ic_light_rain;
        } else if (weatherId >= 500 && weatherId <= 504) {
            resourceId = R.drawable.ic_rain;
        } else if (weatherId == 511) {
            resourceId = R.drawable.ic_snow;
        } else if (weatherId >= 520 && weatherId <= 531) {
            resourceId = R.drawable.ic_rain;
        } else if (weatherId >= 600 && weatherId <= 622) {
            resourceId = R.drawable.ic_snow;
        } else if (weatherId >= 701 && weatherId <= 761) {
            resourceId = R.drawable.ic_fog;
        } else if (weatherId == 761 || weatherId == 781) {
            resourceId = R.drawable.ic_storm;
        } else if (weatherId == 800) {
            resourceId = R.drawable.ic_clear;
        } else if (weatherId == 801) {
            resourceId = R.drawable.ic_light_clouds;
        } else if (weatherId >= 802 && weatherId <= 804) {
            resourceId = R.drawable.ic_cloudy;
        }
        return resourceId;
    }
    /**
     * Uses the same code ranges as getIconResourceForWeatherCondition but returns the larger art
     * drawables, so changes to one mapping should be mirrored in the other; unmatched codes return
     * -1.
     */
    public static int getArtResourceForWeatherCondition(int weatherId) {
        int resourceId = -1;
        if (weatherId >= 200 && weatherId <= 232) {
            resourceId = R.drawable.art_storm;
        } else if (weatherId >= 300 && weatherId <= 321) {
            resourceId = R.drawable.art_light_rain;
        } else if (weatherId >= 500 && weatherId <= 504) {
            resourceId = R.drawable.art_rain;
        } else if (weatherId == 511) {
            resourceId = R.drawable.art_snow;
        } else if (weatherId >= 520 && weatherId <= 531) {
            resourceId = R.drawable.art_rain;
        } else if (weatherId >= 600 && weatherId <= 622) {
            resourceId = R.drawable.art_snow;
        } else if (weatherId >= 701 && weatherId <= 761) {
            resourceId = R.drawable.art_fog;
        } else if (weatherId == 761 || weatherId == 781) {
            resourceId = R.drawable.art_storm;
        } else if (weatherId == 800) {
            resourceId = R.drawable.art_clear;
        } else if (weatherId == 801) {
            resourceId = R.drawable.art_light_clouds;
        } else if (weatherId >= 802 && weatherId <= 804) {
            resourceId = R.drawable.art_clouds;
        }
        return resourceId;
    }
}
