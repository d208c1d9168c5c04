/*
 * Binds each row of a cursor of stored places to a grid cell whose single text view shows the name
 * and country columns.
 */
package club.jalletia.toocold.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import club.jalletia.toocold.R;

/**
 * One grid cell a stored place, showing "name, country".
 */
public class LocationAdapter extends CursorAdapter {

    public LocationAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view is not attached to the parent here (false), because the grid adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_location_item, parent, false);
        LocationViewHolder viewHolder = new LocationViewHolder();
        viewHolder.mLocationName = (TextView) view.findViewById(R.id.grid_location_name);
        // The holder rides on the view's tag, so bindView, which also runs on recycled cells,
        // skips findViewById.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LocationViewHolder viewHolder = (LocationViewHolder) view.getTag();
        // Columns are looked up by name on every bind, so the cursor must carry "name" and
        // "country"; for example "London" and "GB" become "London, GB".
        viewHolder.mLocationName.setText(cursor.getString(cursor.getColumnIndex("name")) + ", "
                + cursor.getString(cursor.getColumnIndex("country")));
    }

    public static class LocationViewHolder {
        TextView mLocationName;
    }
}
