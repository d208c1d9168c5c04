/*
 * Lists forecast rows for one location in ascending dt order. It uses a CursorLoader over the
 * joined table whose loader id is the location id from the arguments. Tapping a row opens the
 * detail screen for that row's id.
 */
package club.jalletia.toocold.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import club.jalletia.toocold.R;
import club.jalletia.toocold.activity.WeatherDetailActivity;
import club.jalletia.toocold.adapter.WeatherListAdapter;
import club.jalletia.toocold.database.ContractClass;

public class WeatherListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Receives cursors from the loader callbacks and holds none until the first load finishes.
     */
    private WeatherListAdapter mListAdapter;
    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String ARG_LOCATION_ID = "club.jalletia.toocold.arg.locations.id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_list, container, false);

        int locationId = getArguments().getInt(ARG_LOCATION_ID);

        // The adapter is made before initLoader, which delivers a cursor that the activity's
        // loader already holds at once.
        mListAdapter = new WeatherListAdapter(getActivity(), null, 0);

        // The location id doubles as the loader id, and onCreateLoader reads it back as the
        // selection value; the loader lives in the activity's LoaderManager.
        getActivity().getSupportLoaderManager().initLoader(locationId, null, this);

        ListView weatherList = (ListView) view.findViewById(R.id.weather_listView);

        weatherList.setAdapter(mListAdapter);

        weatherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id for the row is passed on as the weather id, narrowed to
                // int for newIntent.
                long weatherId = parent.getAdapter().getItemId(position);
                Intent intent = WeatherDetailActivity.newIntent(getActivity(), (int) weatherId);
                startActivity(intent);
            }
        });

        return view;
    }

    public static Fragment newInstance(int locationId) {
        Bundle arg = new Bundle();
        arg.putInt(ARG_LOCATION_ID, locationId);

        WeatherListFragment fragment = new WeatherListFragment();
        fragment.setArguments(arg);
        return fragment;
    }


    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // dt is the value the detail screen formats as a date, so rows run earliest first.
        String sortOrder = "dt ASC";
        // The id i is the location id passed to initLoader, bound here as the selection argument.
        return new CursorLoader(getActivity(), ContractClass.JoinTables.CONTENT_URI,
                ContractClass.JoinTables.DEFAULT_PROJECTION,
                "locations._id = ?", new String[]{String.valueOf(i)}, sortOrder);

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // swapCursor leaves closing the old cursor to the loader that owns it.
        mListAdapter.swapCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's reference before the loader closes its cursor.
        mListAdapter.swapCursor(null);
    }


}
