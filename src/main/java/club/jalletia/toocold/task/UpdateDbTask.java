/*
 * Refreshes the stored forecast for every saved location. The Locations table is queried for id,
 * lat and lon, and each row gets the same forecast query as in InsertLocationsTask. The fetched
 * days replace that location's Weather rows, and the refresh time is written to the default shared
 * preferences. Each location has its own try block, so a network or parse failure is logged and
 * the loop goes on to the next row. Locations rows themselves are only read, never changed.
 */
package club.jalletia.toocold.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import club.jalletia.toocold.HelperClass;
import club.jalletia.toocold.database.ContractClass;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDbTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    /**
     * Resolver from the application context, used for the location query; updateDatabase obtains
     * its own.
     */
    private final ContentResolver mContentResolver;

    private static final String TAG = "UpdateDbTask";
    /**
     * Shared-preferences key holding the last refresh time in epoch milliseconds.
     */
    private static final String PREF_DATE_UPDATE = "pref_last_date_update";

    public UpdateDbTask(Context context){
        mContext = context.getApplicationContext();
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Null selection and sort order return all location rows in the provider's default order.
        Cursor locationCursor =
                mContentResolver.query(ContractClass.Locations.CONTENT_URI,
                        new String[]{"_id", "lat", "lon"},
                        null, null, null);
        // A null or empty cursor skips the loop; the cursor is still closed below when it exists.
        if(locationCursor != null && locationCursor.moveToFirst()) {
            while (!locationCursor.isAfterLast()) {
                int locationId = locationCursor.getInt(locationCursor.getColumnIndex("_id"));
                double latitude = locationCursor.getDouble(locationCursor.getColumnIndex("lat"));
                double longitude = locationCursor.getDouble(locationCursor.getColumnIndex("lon"));
                // A failure for one location ends only that location's refresh.
                try {
                    URL url = buildUrl(latitude, longitude);
                    String jsonFromServer = getWeatherFromServer(url);
                    updateDatabase(jsonFromServer, locationId);
                } catch (MalformedURLException e) {
                    Log.e(TAG, "error URL", e);
                } catch (IOException e) {
                    Log.e(TAG, "error Response", e);
                } catch (JSONException e) {
                    Log.e(TAG, "error parse", e);
                }
                // Runs after the catch blocks, so a failing row does not stop the loop.
                locationCursor.moveToNext();
            }
        }
        if (locationCursor != null) {
            locationCursor.close();
        }
        return null;
    }

    /**
     * Same query as InsertLocationsTask.buildUrl: metric units, 16 days, language from
     * HelperClass.
     */
    private URL buildUrl(double lat, double lon) throws MalformedURLException {
        final String OWM_URL = "http://api.openweathermap.org/data/2.5/forecast/daily?";
        final String LAT_PARAM = "lat";
        final String LON_PARAM = "lon";
        final String UNITS_PARAM = "units";
        final String COUNT_PARAM = "cnt";
        final String LANG_PARAM = "lang";
        final String KEY_PARAM = "APPID";
        final String OWM_API_KEY = "YOUR_OWM_API_KEY";

        Uri builtUri = Uri.parse(OWM_URL).buildUpon()
                .appendQueryParameter(LAT_PARAM, lat+"")
                .appendQueryParameter(LON_PARAM, lon+"")
                .appendQueryParameter(UNITS_PARAM, "metric")
                .appendQueryParameter(COUNT_PARAM, 16 + "")
                // language of name of weather params in JSON
                .appendQueryParameter(LANG_PARAM, HelperClass.getLanguageForUrl())
                // owm_api_key
                .appendQueryParameter(KEY_PARAM, OWM_API_KEY)
                .build();
        return new URL(builtUri.toString());
    }

    /**
     * Blocks on the background thread until the whole response body is read as a string.
     */
    private String getWeatherFromServer(URL url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private void updateDatabase(String JsonFromServer, int locationId) throws JSONException {
        final ContentResolver contentResolver = mContext.getContentResolver();
        JSONObject jsonObject = new JSONObject(JsonFromServer);

        // Read before the delete, so a body without "list" throws and the old rows are kept.
        JSONArray forecastJsonArray = jsonObject.getJSONArray("list");
        // A location's old forecast is deleted only once a new one has come.
        contentResolver.delete(ContractClass.Weather.CONTENT_URI, "location_id = ?",
                new String[]{String.valueOf(locationId)});
        // If a day fails to parse partway through, the old rows are already gone and only the days
        // before it are stored.
        for(int i=0; i<forecastJsonArray.length();i++){
            JSONObject infoObject = (JSONObject) forecastJsonArray.get(i);
            long dt = infoObject.getLong("dt");
            double pressure = infoObject.getDouble("pressure");
            double humidity = infoObject. getDouble("humidity");
            double wind_speed = infoObject.getDouble("speed");
            int deg = infoObject.getInt("deg");
            int clouds = infoObject.getInt("clouds");

            JSONObject tempJsonObject = infoObject.getJSONObject("temp");
            double morn  =  tempJsonObject.getDouble("morn");
            double day  =  tempJsonObject.getDouble("day");
            double eve  =  tempJsonObject.getDouble("eve");
            double night  =  tempJsonObject.getDouble("night");

            JSONArray weatherJsonArray = infoObject.getJSONArray("weather");
            // Only the first "weather" entry supplies description and id.
            JSONObject weatherObject = weatherJsonArray.getJSONObject(0);
            String description = weatherObject.getString("description");
            int weatherId = weatherObject.getInt("id");

            ContentValues contentValues = new ContentValues();
            contentValues.put("dt", dt);
            contentValues.put("location_id", locationId);
            contentValues.put("morn", morn);
            contentValues.put("day", day);
            contentValues.put("eve", eve);
            contentValues.put("night", night);
            contentValues.put("pressure", pressure);
            contentValues.put("humidity", humidity);
            contentValues.put("speed", wind_speed);
            contentValues.put("clouds", clouds);
            contentValues.put("description", description);
            contentValues.put("deg", deg);
            contentValues.put("id", weatherId);

            contentResolver.insert(ContractClass.Weather.CONTENT_URI, contentValues);
            // Written once per inserted day; the value ends as the time of the last insert. An
            // empty list deletes the old rows but leaves the timestamp unchanged.
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putLong(PREF_DATE_UPDATE, System.currentTimeMillis())
                    .apply();
        }
    }
}
