/*
 * Shows stored locations in a grid fed by a CursorLoader over the locations content URI, and opens
 * the weather list for a tapped location. Each time its view is built, it also starts a database
 * refresh task if the stored update time is absent or more than two whole hours old and a network
 * is connected. Long-pressing a cell offers a delete entry that removes the location and its
 * weather rows on a background thread. The adapter gets its cursor only through the loader
 * callbacks.
 */
package club.jalletia.toocold.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import club.jalletia.toocold.R;
import club.jalletia.toocold.activity.WeatherListActivity;
import club.jalletia.toocold.adapter.LocationAdapter;
import club.jalletia.toocold.database.ContractClass;
import club.jalletia.toocold.task.UpdateDbTask;

public class MainFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Cursor adapter for the grid; it starts empty and receives each cursor the loader delivers.
     */
    private LocationAdapter mLocationAdapter;

    /**
     * Preference key for the last update time, read in getUpdateFromServer.
     */
    private static final String PREF_DATE_UPDATE = "pref_last_date_update";
    /**
     * Menu item id for the delete entry, matched in onContextItemSelected.
     */
    private static final int GRID_MENU_DELETE = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Made with a null cursor, so the grid stays empty until onLoadFinished swaps one in.
        mLocationAdapter = new LocationAdapter(getActivity(), null, 0);

        GridView gridView = (GridView) view.findViewById(R.id.gridview_location);
        gridView.setAdapter(mLocationAdapter);
        gridView.setOnItemClickListener(this);
        // A long press on a cell now calls onCreateContextMenu, and the selected item carries
        // AdapterContextMenuInfo for that cell.
        registerForContextMenu(gridView);

        // The refresh check runs each time the view is created, before the loader is started.
        getUpdateFromServer();

        // The loader lives in the activity's LoaderManager with id 0, so a recreated view
        // reattaches to the existing loader and its cursor instead of querying again.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);

        return view;
    }

    private void getUpdateFromServer() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // -1 is the default when the key has never been stored, and isUpdateDue treats it as due.
        long lastDateUpdate = settings.getLong(PREF_DATE_UPDATE, -1);
        // True means the stored time is missing or stale, which is when an update is started.
        // Without a network only a toast is shown and nothing is retried.
        if (isUpdateDue(lastDateUpdate))
            if (isNetworkAvailable())
                new UpdateDbTask(getActivity()).execute();
            else
                Toast.makeText(getActivity(), "network is not available", Toast.LENGTH_SHORT).show();
    }

    private boolean isUpdateDue(long lastDateUpdate) {

        long currentMilliseconds = System.currentTimeMillis();
        // Integer division drops partial hours: 2 h 59 min gives 2, which is not due, while
        // exactly 3 h gives 3, which is. So an update needs at least three full hours.
        long hours = (currentMilliseconds - lastDateUpdate)/3600000;

        return lastDateUpdate == -1 || (hours > 2);

    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // A null sort order leaves row order to the provider.
        String sortOrder = null;

        // Loads every location row with no selection; the loader id argument is not used.
        return new CursorLoader(getActivity(), ContractClass.Locations.CONTENT_URI,
                ContractClass.Locations.DEFAULT_PROJECTION,
                null, null, sortOrder);

    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // swapCursor hands the loader's cursor to the adapter without closing the previous one,
        // since the loader owns it.
        mLocationAdapter.swapCursor((Cursor) cursor);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        mLocationAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id for the tapped cell, narrowed to int for the intent.
        int locationId = (int) parent.getAdapter().getItemId(position);
        Intent intent = WeatherListActivity.newIntent(getActivity(), locationId);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group 0 and order 0; the delete entry is the only item this fragment adds.
        menu.add(0, GRID_MENU_DELETE, 0, R.string.context_menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result;
        switch (item.getItemId()) {
            case GRID_MENU_DELETE:
                // menuInfo.id is the adapter row id of the long-pressed cell, so the same id is
                // removed from both tables.
                deleteLocation(menuInfo.id);
                result = true;
                break;

            default:
                // Other items go to the framework, which returns false when nothing handles them.
                result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Weather rows are deleted before their location row. Both deletes run off the main thread,
     * with the resolver taken before it starts, so a fragment that has detached by then loses none.
     */
    private void deleteLocation(final long locationId) {
        final ContentResolver contentResolver = getActivity().getContentResolver();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The id is bound as a selection argument rather than written into the SQL text.
                contentResolver.delete(ContractClass.Weather.CONTENT_URI, "location_id = ?",
                        new String[]{String.valueOf(locationId)});

                contentResolver.delete(ContractClass.Locations.CONTENT_URI, "_id =?",
                        new String [] {String.valueOf(locationId)});
            }
        }).start();

    }


    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when there is no default network; a network counts only if
        // it is both present and connected.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = cm.getActiveNetworkInfo() != null;
        return isNetworkAvailable && cm.getActiveNetworkInfo().isConnected();
    }

}
