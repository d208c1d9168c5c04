/*
 * Exposes the locations and weather tables through content URIs under the contract authority. A
 * static UriMatcher turns each incoming URI into one of five codes, and every operation switches
 * on that code to pick a table, add an id filter taken from the URI's second path segment, or
 * reject the URI with IllegalArgumentException. Query also serves a read-only inner join of
 * locations with weather. All operations open the database through one DbHelper created in
 * onCreate, and writes notify the content resolver so cursors registered in query can re-query.
 */
package club.jalletia.toocold.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

public class WeatherProvider extends ContentProvider {
    /**
     * Set in onCreate, which the framework calls before any query, insert, update or delete.
     */
    private DbHelper mDbHelper;

    /**
     * Code for the join URI
     */
    private static final int LOC_JOIN_WEATHER = 100;

    /**
     * Codes for URI switch
     */
    private static final int LOCATIONS = 101;
    private static final int LOCATIONS_ID = 102;
    private static final int WEATHER = 103;
    private static final int WEATHER_ID = 104;

    /**
     * URI matcher
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        mDbHelper = new DbHelper(getContext());
        // Returning true reports a successful start; the database file is only created or opened
        // on the first getReadableDatabase or getWritableDatabase call.
        return true;
    }

    static {

        // URI for the join of two tables
        sUriMatcher.addURI(ContractClass.AUTHORITY, "join", LOC_JOIN_WEATHER);

        //Locations URIs
        sUriMatcher.addURI(ContractClass.AUTHORITY, "locations", LOCATIONS);
        // "#" matches one segment of digits, so locations/12 maps to LOCATIONS_ID while
        // locations/abc matches nothing.
        sUriMatcher.addURI(ContractClass.AUTHORITY, "locations/#", LOCATIONS_ID);

        //Weather URIs
        sUriMatcher.addURI(ContractClass.AUTHORITY, "weather", WEATHER);
        sUriMatcher.addURI(ContractClass.AUTHORITY, "weather/#", WEATHER_ID);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The sort order is fixed per URI kind: locations by _id, weather and the join by date
        // ascending.
        String order;

        //Query for locations and weather join (get weather for the appropriate location, for example)
        switch (sUriMatcher.match(uri)) {
            case LOC_JOIN_WEATHER:
                // An inner join keeps only locations that have at least one weather row and
                // repeats each location on every such row; a caller's projection has to qualify
                // "_id" as JoinTables.DEFAULT_PROJECTION does.
                queryBuilder.setTables(
                        ContractClass.Locations.TABLE_NAME + " INNER JOIN " + ContractClass.Weather.TABLE_NAME +
                                " ON " + ContractClass.Locations.TABLE_NAME + "." + ContractClass.Locations._ID + " = " +
                                ContractClass.Weather.TABLE_NAME + "." + ContractClass.Weather.COLUMN_FK_LOCATION_ID
                );

                order = ContractClass.Weather.DEFAULT_SORT_ORDER;
                break;

            case LOCATIONS:
                queryBuilder.setTables(ContractClass.Locations.TABLE_NAME);

                order = ContractClass.Locations.DEFAULT_SORT_ORDER;
                break;

            case LOCATIONS_ID:
                queryBuilder.setTables(ContractClass.Locations.TABLE_NAME);

                // appendWhere puts "_id=<segment>" into the WHERE clause and SQLiteQueryBuilder
                // ANDs the caller's selection onto it: locations/5 with selection "country=?"
                // filters on _id=5 AND country=?.
                queryBuilder.appendWhere(ContractClass.Locations._ID + "=" +
                        uri.getPathSegments().get(ContractClass.Locations.LOCATIONS_ID_PATH_POSITION));

                order = ContractClass.Locations.DEFAULT_SORT_ORDER;
                break;

            case WEATHER:
                queryBuilder.setTables(ContractClass.Weather.TABLE_NAME);

                order = ContractClass.Weather.DEFAULT_SORT_ORDER;
                break;

            case WEATHER_ID:
                queryBuilder.setTables(ContractClass.Weather.TABLE_NAME);

                queryBuilder.appendWhere(ContractClass.Weather._ID + "=" +
                        uri.getPathSegments().get(ContractClass.Weather.WEATHER_ID_PATH_POSITION));

                order = ContractClass.Weather.DEFAULT_SORT_ORDER;
                break;

            default:
                throw new IllegalArgumentException("Unknown query URI " + uri);
        }


        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, order);

        // Registers the cursor on the requested URI; notifyChange on that URI or on an item URI
        // below it, such as locations/12 after an insert, makes the cursor report a change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Only the two table URIs accept inserts; item and join URIs are rejected before the
        // database is opened, which is why the switch below needs no default.
        if (sUriMatcher.match(uri) != LOCATIONS && sUriMatcher.match(uri) != WEATHER) {
            throw new IllegalArgumentException("unknown insert Uri " + uri);
        }

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        long rowId;
        // Stays Uri.EMPTY when the insert fails: SQLiteDatabase.insert then returns -1, so rowId >
        // 0 is false and no change is announced.
        Uri resultUri = Uri.EMPTY;

        switch (sUriMatcher.match(uri)) {


            case LOCATIONS:
                rowId = database.insert(ContractClass.Locations.TABLE_NAME, null, values);
                if (rowId > 0) {

                    //appending id to row Uri
                    resultUri = ContentUris.withAppendedId(ContractClass.Locations.CONTENT_ID_URI_BASE, rowId);

                    // Announces the new row's item URI, e.g. locations/12, which also reaches
                    // cursors registered on the locations table URI.
                    getContext().getContentResolver().notifyChange(resultUri, null);
                }
                break;


            case WEATHER:
                rowId = database.insert(ContractClass.Weather.TABLE_NAME, null, values);
                if (rowId > 0) {
                    resultUri = ContentUris.withAppendedId(ContractClass.Weather.CONTENT_ID_URI_BASE, rowId);

                    getContext().getContentResolver().notifyChange(resultUri, null);
                }
                break;
        }

        return resultUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase(); //get writable because we could delete

        int count;

        switch (sUriMatcher.match(uri)) {
            case LOCATIONS:
                // With a null selection every row of the table is deleted; count is the number of
                // rows removed.
                count = db.delete(ContractClass.Locations.TABLE_NAME, selection, selectionArgs);
                break;

            case LOCATIONS_ID:
                String locationsId = uri.getPathSegments().get(ContractClass.Locations.LOCATIONS_ID_PATH_POSITION);

                // The "#" pattern only matches digit strings, so the id text is a number.
                // selectionArgs bind only to placeholders in the caller's selection, appended
                // after the id: locations/7 with "title = ?" becomes "_id = 7 AND title = ?".
                String finalLocSelection = ContractClass.Locations._ID + " = " + locationsId;

                if (selection != null) {
                    finalLocSelection += " AND " + selection;  //adding user selection after getting id
                }

                count = db.delete(ContractClass.Locations.TABLE_NAME, finalLocSelection, selectionArgs);
                break;

            case WEATHER:
                count = db.delete(ContractClass.Weather.TABLE_NAME, selection, selectionArgs);
                break;

            case WEATHER_ID:
                String weatherId = uri.getPathSegments().get(ContractClass.Weather.WEATHER_ID_PATH_POSITION);

                String finalTabSelection = ContractClass.Weather._ID + " = " + weatherId;

                if (selection != null) {
                    finalTabSelection += " AND " + selection;  //adding user selection after getting id
                }

                count = db.delete(ContractClass.Weather.TABLE_NAME, finalTabSelection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The change is announced on the URI that was passed in, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase(); //get writable because we could update

        int count;

        switch (sUriMatcher.match(uri)) {
            case LOCATIONS:
                // Changes every row matching selection, or all rows when it is null; count is the
                // number of rows changed.
                count = db.update(ContractClass.Locations.TABLE_NAME, values, selection, selectionArgs);
                break;

            case LOCATIONS_ID:
                String locationsId = uri.getPathSegments().get(ContractClass.Locations.LOCATIONS_ID_PATH_POSITION);

                String finalLocationsSelection = ContractClass.Locations._ID + " = " + locationsId;

                if (selection != null) {
                    finalLocationsSelection += " AND " + selection;  //adding user selection after getting id
                }

                count = db.update(ContractClass.Locations.TABLE_NAME, values, finalLocationsSelection, selectionArgs);
                break;

            case WEATHER:
                count = db.update(ContractClass.Weather.TABLE_NAME, values, selection, selectionArgs);
                break;

            case WEATHER_ID:
                String weatherId = uri.getPathSegments().get(ContractClass.Weather.WEATHER_ID_PATH_POSITION);

                // Same composition as in delete: weather/3 with "dt = ?" becomes "_id = 3 AND dt =
                // ?".
                String finalTabSelection = ContractClass.Weather._ID + " = " + weatherId;

                if (selection != null) {
                    finalTabSelection += " AND " + selection;  //adding user selection after getting id
                }

                count = db.update(ContractClass.Weather.TABLE_NAME, values, finalTabSelection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown update URI " + uri);
        }

        // Announced on the given URI whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String result;

        // Only the four table and item URIs have a MIME type; the join URI, like any unmatched
        // URI, reaches default and throws.
        switch (sUriMatcher.match(uri)) {
            case LOCATIONS:
                result = ContractClass.Locations.CONTENT_TYPE;
                break;
            case LOCATIONS_ID:
                result = ContractClass.Locations.CONTENT_ITEM_TYPE;
                break;
            case WEATHER:
                result = ContractClass.Weather.CONTENT_TYPE;
                break;
            case WEATHER_ID:
                result = ContractClass.Weather.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown getType Uri " + uri);
        }

        return result;
    }
}
