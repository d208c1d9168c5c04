/*
 * CursorAdapter that shows forecast rows in two layouts: a detailed layout for the row dated today
 * and a compact one for the other days. newView inflates the right layout and caches its child
 * views in a holder stored as the view tag. bindView reads the row's columns and fills that holder
 * using the HelperClass formatters. The view type is worked out from each row's "dt" value, so
 * newView, bindView and list recycling all agree on which layout a position uses.
 */
package club.jalletia.toocold.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import club.jalletia.toocold.HelperClass;
import club.jalletia.toocold.R;

@SuppressWarnings("WeakerAccess")
public class WeatherListAdapter extends CursorAdapter {

    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because the list uses them as
     * indexes into its recycling pools.
     */
    private static final int TODAY = 0;
    private static final int DAILY = 1;

    private final Context mContext;

    public WeatherListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // getItemViewType(Cursor) has no context parameter, so it uses this stored application
        // context to format dates and compare them with the "today" string.
        mContext = context.getApplicationContext();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // CursorAdapter calls newView with the cursor already at the row being shown; getItem
        // moves it to that same position, so the cursor stays on the row.
        switch (getItemViewType(cursor.getPosition())) {
            case TODAY:
                view = inflater.inflate(R.layout.list_today_items, parent, false);
                TodayViewHolder todayViewHolder = new TodayViewHolder();
                todayViewHolder.mTodayLocation = (TextView)view.findViewById(R.id.list_today_location);
                todayViewHolder.mTodayTempMorn = (TextView)view.findViewById(R.id.list_today_temp_morn);
                todayViewHolder.mTodayTempDay = (TextView)view.findViewById(R.id.list_today_temp_day);
                todayViewHolder.mTodayTempEven = (TextView)view.findViewById(R.id.list_today_temp_even);
                todayViewHolder.mTodayTempNight = (TextView)view.findViewById(R.id.list_today_temp_night);
                todayViewHolder.mTodayDate = (TextView)view.findViewById(R.id.list_today_date);
                todayViewHolder.mTodayImage = (ImageView)view.findViewById(R.id.list_today_icon);
                todayViewHolder.mTodayDescription = (TextView)view.findViewById(R.id.list_today_description);
                // Storing the holder as the tag lets bindView reuse the looked-up child views when
                // the list recycles this view, without calling findViewById again.
                view.setTag(todayViewHolder);
                break;
            case DAILY:
                view = inflater.inflate(R.layout.list_daily_items, parent, false);
                DailyViewHolder dailyViewHolder = new DailyViewHolder();
                dailyViewHolder.mDailyDate = (TextView)view.findViewById(R.id.list_daily_date);
                dailyViewHolder.mDailyTemp = (TextView)view.findViewById(R.id.list_daily_temp);
                dailyViewHolder.mDailyIcon = (ImageView)view.findViewById(R.id.list_daily_icon);
                dailyViewHolder.mDailyDescription = (TextView)view.findViewById(R.id.list_daily_description);
                view.setTag(dailyViewHolder);
                break;
            default:
                // Инфлейт ни одного представления, выбрось исключение
                throw new IllegalArgumentException("unknown view type");
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Object tag = view.getTag();
        // The location label joins the row's "name" and "country" values with a comma, for example
        // "Paris, FR".
        String location = cursor.getString(cursor.getColumnIndex("name")) + ", "
                + cursor.getString(cursor.getColumnIndex("country"));
        // "dt" is stored in seconds; formatDate multiplies it by 1000 itself.
        long date = cursor.getLong(cursor.getColumnIndex("dt"));
        double morn = cursor.getDouble(cursor.getColumnIndex("morn"));
        double day = cursor.getDouble(cursor.getColumnIndex("day"));
        double night = cursor.getDouble(cursor.getColumnIndex("night"));
        double even = cursor.getDouble(cursor.getColumnIndex("eve"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        int weatherId = cursor.getInt(cursor.getColumnIndex("id"));

        // в это время переключаешься на правильный макет и заполнить его данными из курсора
        switch (getItemViewType(cursor.getPosition())) {
            case TODAY:
                // получить данные сегодняшней погоды
                TodayViewHolder todayViewHolder = (TodayViewHolder) tag;
                // The today row shows all four day-part temperatures and the large art image,
                // while the daily row below shows only the day temperature and the small icon.
                todayViewHolder.mTodayLocation.setText(location);
                todayViewHolder.mTodayTempMorn.setText(HelperClass.formatTemp(context, morn));
                todayViewHolder.mTodayTempDay.setText(HelperClass.formatTemp(context, day));
                todayViewHolder.mTodayTempEven.setText(HelperClass.formatTemp(context, even));
                todayViewHolder.mTodayTempNight.setText(HelperClass.formatTemp(context, night));
                todayViewHolder.mTodayDate.setText(HelperClass.formatDate(context, date));
                todayViewHolder.mTodayImage.setImageResource(HelperClass.getArtResourceForWeatherCondition(weatherId));
                todayViewHolder.mTodayDescription.setText(description);
                break;
            case DAILY:
                // The cast matches because the list recycles a view only for a position of the
                // same view type, and that type came from the same rule that newView used.
                DailyViewHolder dailyViewHolder = (DailyViewHolder) tag;
                dailyViewHolder.mDailyDate.setText(HelperClass.formatDate(context, date));
                dailyViewHolder.mDailyTemp.setText(HelperClass.formatTemp(context, day));
                dailyViewHolder.mDailyDescription.setText(description);
                dailyViewHolder.mDailyIcon.setImageResource(HelperClass.getIconResourceForWeatherCondition(weatherId));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to the given position and returns that cursor, so the
        // type is read from that row.
        Cursor cursor = (Cursor) getItem(position);
        return getItemViewType(cursor);
    }

    private int getItemViewType(Cursor cursor) {
        // A row is TODAY exactly when its formatted date equals the localized "today" string,
        // which means the same calendar day in the current time zone.
        long date = cursor.getLong(cursor.getColumnIndex("dt"));
        return HelperClass.formatDate(mContext, date).equals(mContext.getString(R.string.today)) ?
                TODAY : DAILY;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type constants; there are two, TODAY and DAILY.
        return 2;
    }

    /**
     * Filled once in newView and then only read in bindView; the fields are package-private so the
     * adapter can assign them directly.
     */
    public static class TodayViewHolder {
        TextView mTodayLocation;
        TextView mTodayTempMorn;
        TextView mTodayTempDay;
        TextView mTodayTempNight;
        TextView mTodayTempEven;
        TextView mTodayDate;
        ImageView mTodayImage;
        TextView mTodayDescription;
    }

    /**
     * Holds the four child views of the compact daily layout and is filled and read the same way
     * as TodayViewHolder.
     */
    public static class DailyViewHolder {
        TextView mDailyDate;
        TextView mDailyTemp;
        ImageView mDailyIcon;
        TextView mDailyDescription;
    }
}
