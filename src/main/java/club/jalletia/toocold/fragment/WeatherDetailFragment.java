/*
 * Shows one forecast row in detail. The weather id comes from the arguments that newInstance sets,
 * and onCreateView binds the views first. It then runs one query on the joined table on the
 * calling thread, reads the first row and fills each view with text formatted by HelperClass.
 * Nothing reloads later, so the display keeps the data as it was when the view was created.
 */
package club.jalletia.toocold.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.jalletia.toocold.HelperClass;
import club.jalletia.toocold.R;
import club.jalletia.toocold.database.ContractClass;

public class WeatherDetailFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String ARG_WEATHER_ID = "club.jalletia.toocold.arg.weather.id";

    private TextView mLocation;
    private TextView mDate;
    private TextView mTempMorn;
    private TextView mTempDay;
    private TextView mTempEven;
    private TextView mTempNight;
    private TextView mDescription;
    private TextView mWindSpeed;
    private TextView mClouds;
    private TextView mPressure;
    private TextView mHumidity;

    private ImageView mIcon;

    /**
     * Read from the arguments in onCreateView; it is the weather._id value the query selects.
     */
    private int mWeatherId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_detail, container, false);

        // Relies on the bundle that newInstance sets.
        mWeatherId = getArguments().getInt(ARG_WEATHER_ID);

        // Views must be looked up before updateDisplay writes into them.
        initializeViewElements(view);

        updateDisplay();

        return view;
    }

    public static Fragment newInstance(int weatherId) {
        Bundle arg = new Bundle();
        arg.putInt(ARG_WEATHER_ID, weatherId);

        WeatherDetailFragment fragment = new WeatherDetailFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    private void updateDisplay() {
       // The query runs synchronously on the thread calling onCreateView, with the id bound as a
       // selection argument against the joined locations and weather data.
       Cursor cursor = getActivity().getContentResolver().query(ContractClass.JoinTables.CONTENT_URI,
                ContractClass.JoinTables.DEFAULT_PROJECTION, "weather._id = ?",
                new String[]{String.valueOf(mWeatherId)}, null);

        fillViewElements(cursor);

        // The cursor is closed right after reading, because every value has already been copied
        // into the views.
        if (cursor != null)
            cursor.close();

    }

    private void initializeViewElements(View v) {

        mLocation = (TextView) v.findViewById(R.id.detail_location);
        mHumidity = (TextView) v.findViewById(R.id.detail_humidity_value);
        mPressure = (TextView) v.findViewById(R.id.detail_pressure_value);
        mTempMorn = (TextView) v.findViewById(R.id.detail_temp_morn);
        mTempDay = (TextView) v.findViewById(R.id.detail_temp_day);
        mTempEven = (TextView) v.findViewById(R.id.detail_temp_even);
        mTempNight = (TextView) v.findViewById(R.id.detail_temp_night);
        mDate = (TextView) v.findViewById(R.id.detail_date);
        mWindSpeed = (TextView) v.findViewById(R.id.detail_wind_value);
        mClouds = (TextView) v.findViewById(R.id.detail_clouds_value);
        mDescription = (TextView) v.findViewById(R.id.detail_description);

        mIcon = (ImageView) v.findViewById(R.id.detail_weather_icon);

    }

    private void fillViewElements(Cursor cursor) {

        // Only the first row is read, since the query selects a single weather._id.
        cursor.moveToFirst();

        // Columns are found by name in the joined projection; the label joins name and country
        // with a comma and a space.
        String locationName = cursor.getString(cursor.getColumnIndex("name"))
                + ", " + cursor.getString(cursor.getColumnIndex("country"));
        double humidity = cursor.getDouble(cursor.getColumnIndex("humidity"));
        double pressure = cursor.getDouble(cursor.getColumnIndex("pressure"));
        double tempDay = cursor.getDouble(cursor.getColumnIndex("day"));
        double tempMorn = cursor.getDouble(cursor.getColumnIndex("morn"));
        double tempEven = cursor.getDouble(cursor.getColumnIndex("eve"));
        double tempNight = cursor.getDouble(cursor.getColumnIndex("night"));
        long date = cursor.getLong(cursor.getColumnIndex("dt"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        // Cloud cover is read as an int and gets a space and percent sign, so 75 becomes "75 %".
        String clouds = cursor.getInt(cursor.getColumnIndex("clouds")) + " %";
        double windSpeed = cursor.getDouble(cursor.getColumnIndex("speed"));
        // Wind direction is read as an int and formatted together with speed by getFormatWind.
        int degree = cursor.getInt(cursor.getColumnIndex("deg"));
        // The "id" column, not the weather._id used in the query, picks the icon resource.
        int weatherId = cursor.getInt(cursor.getColumnIndex("id"));

        // The activity serves as the Context for HelperClass formatting; humidity is the one value
        // formatted without it.
        Context context = getActivity();

        mLocation.setText(locationName);
        mHumidity.setText(HelperClass.formatHumidity(humidity));
        mPressure.setText(HelperClass.formatPressure(context, pressure));
        mTempMorn.setText(HelperClass.formatTemp(context, tempMorn));
        mTempDay.setText(HelperClass.formatTemp(context, tempDay));
        mTempEven.setText(HelperClass.formatTemp(context, tempEven));
        mTempNight.setText(HelperClass.formatTemp(context, tempNight));
        mDate.setText(HelperClass.formatDate(context, date));
        mDescription.setText(description);
        mWindSpeed.setText(HelperClass.getFormatWind(context, windSpeed, degree));
        mClouds.setText(clouds);

        mIcon.setImageResource(HelperClass.getArtResourceForWeatherCondition(weatherId));

    }

}
