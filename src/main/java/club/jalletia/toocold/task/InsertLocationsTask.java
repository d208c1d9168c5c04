/*
 * Runs in the background from a latitude and longitude pair. It builds a daily forecast query for
 * the OpenWeatherMap API, fetches the JSON with OkHttp and inserts the city as a Locations row.
 * Each forecast day then goes into a Weather row keyed by that row's new id, and a notification
 * shows "City, Country". The steps run in order inside one try block, so the first exception is
 * logged and every later step is skipped. For example, a parse error in the third forecast day
 * leaves the location row and two weather rows stored, and no notification.
 */
package club.jalletia.toocold.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import club.jalletia.toocold.HelperClass;
import club.jalletia.toocold.R;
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

public class InsertLocationsTask extends AsyncTask<Double, Void, Void> {

    /**
     * Holds the application context, not the one passed in, so the Activity or Service that
     * creates the task is not kept by it.
     */
    private final Context mContext;
    private static final String TAG = "InsertLocationsTask";
    /**
     * Fixed id, so each notification from this task replaces the one it posted before.
     */
    private static final int NOTIFICATION_ID = 777;

    public InsertLocationsTask(Context context){
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Double... params) {
        try {
            // params[0] is read as latitude and params[1] as longitude, the order in which
            // LocationService passes them.
            URL url = buildUrl(params[0], params[1]);

            String JsonFromServer = getWeatherFromServer(url);
            String locationName = updateDatabase(JsonFromServer);
            createNotification(locationName);
        } catch (MalformedURLException e) {
            Log.e(TAG, "error URL", e);
        } catch (IOException e) {
            Log.e(TAG, "error Response", e);
        } catch (JSONException e) {
            Log.e(TAG, "error parse", e);
        }
        // The result is Void; everything, including the notification, happens on the background
        // thread.
        return null;
    }

    // Method takes forecast JSON string and inserts data into the database
    // Return location name (string)
    private String updateDatabase(String JsonFromServer) throws JSONException {

        final ContentResolver contentResolver = mContext.getContentResolver();
        JSONObject jsonObject = new JSONObject(JsonFromServer);

        // Build ContentValues for location table
        JSONObject cityJsonObject = jsonObject.getJSONObject("city");
        int cityId = cityJsonObject.getInt("id");
        String cityName = cityJsonObject.getString("name");
        String cityCountry = cityJsonObject.getString("country");
        JSONObject coordJsonObject = cityJsonObject.getJSONObject("coord");
        // The stored coordinates are the ones the server reports for the city, not the device fix
        // that went into the URL.
        double longitude = coordJsonObject.getDouble("lon");
        double latitude = coordJsonObject.getDouble("lat");

        ContentValues locationValues = new ContentValues();
        locationValues.put("city_id", cityId);
        locationValues.put("name", cityName);
        locationValues.put("country", cityCountry);
        locationValues.put("lat", latitude);
        locationValues.put("lon", longitude);
        Uri insertedUri = contentResolver.insert(ContractClass.Locations.CONTENT_URI, locationValues);
        // The new row id is the last path segment of the returned Uri, parsed as a long and
        // narrowed to int for the location_id column.
        int locationId = (int) ContentUris.parseId(insertedUri);

        JSONArray forecastJsonArray = jsonObject.getJSONArray("list");
        // One Weather row per element of "list"; with cnt=16 the server is asked for up to 16
        // days.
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
            // Only the first entry of the "weather" array is used for description and id.
            JSONObject weatherObject = weatherJsonArray.getJSONObject(0);
            String description = weatherObject.getString("description");
            int weatherId = weatherObject.getInt("id");

            ContentValues contentValues = new ContentValues();
            contentValues.put("dt", dt);
            // Ties each forecast day to the Locations row inserted above.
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
        }

        // Build location name for the notification
        StringBuilder stringBuilder = new StringBuilder();
        // For cityName "Paris" and cityCountry "FR" this gives "Paris, FR".
        stringBuilder.append(cityName);
        stringBuilder.append(", ");
        stringBuilder.append(cityCountry);
        return stringBuilder.toString();
    }

    /**
     * execute() blocks until the response arrives, which is allowed here because doInBackground is
     * off the main thread; the whole body is read into one string.
     */
    private String getWeatherFromServer(URL url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Gives a query such as lat=52.5&lon=13.4&units=metric&cnt=16&lang=...&APPID=..., where the
     * language value comes from HelperClass.getLanguageForUrl().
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

    private void createNotification(String textPlace) {
        // Auto-cancel removes the notification when it is tapped; maximum priority and the default
        // sound make it noticeable.
        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(textPlace)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
