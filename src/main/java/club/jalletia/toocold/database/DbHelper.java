/*
 * Creates and versions the SQLite file that backs the provider. On first open it creates the
 * locations and weather tables from the contract's column names and seeds three locations; on a
 * version increase it drops both tables and rebuilds them, discarding all stored rows.
 * SQLiteOpenHelper runs these hooks lazily, when WeatherProvider first asks for a readable or
 * writable database.
 */
package club.jalletia.toocold.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper class
 */
class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "weather_db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * wipes and re-seeds the data.
     */
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creating tables and insert a few locations for demo
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Locations are unique on name plus country with ON CONFLICT REPLACE: inserting London/GB
        // again deletes the old row and inserts a new one, which under AUTOINCREMENT receives a
        // fresh _id, while weather rows still carry the old value in location_id.
        db.execSQL("CREATE TABLE " + ContractClass.Locations.TABLE_NAME + " ( " +
                ContractClass.Locations._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ContractClass.Locations.COLUMN_CITY_ID + " INTEGER NOT NULL, " +
                ContractClass.Locations.COLUMN_TITLE + " TEXT, " +
                ContractClass.Locations.COLUMN_CITY_NAME + " TEXT NOT NULL, " +
                ContractClass.Locations.COLUMN_COUNTRY + " TEXT NOT NULL, " +
                ContractClass.Locations.COLUMN_LATITUDE + " REAL NOT NULL, " +
                ContractClass.Locations.COLUMN_LONGITUDE + " REAL NOT NULL, " +

                " UNIQUE ( " + ContractClass.Locations.COLUMN_CITY_NAME + ", " +
                ContractClass.Locations.COLUMN_COUNTRY + " ) ON CONFLICT REPLACE) ");

        // _ID as INTEGER PRIMARY KEY aliases the rowid. The (dt, location_id) uniqueness with
        // REPLACE makes a second forecast for the same date and location overwrite the first
        // instead of failing, so loading a forecast again does not duplicate rows.
        db.execSQL("CREATE TABLE " + ContractClass.Weather.TABLE_NAME + "(" +
                ContractClass.Weather._ID + " INTEGER PRIMARY KEY, " +
                ContractClass.Weather.COLUMN_FK_LOCATION_ID + " INTEGER NOT NULL, " +
                ContractClass.Weather.COLUMN_DATE + " NUMERIC NOT NULL, " +
                ContractClass.Weather.COLUMN_TEMP_MORNING + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_TEMP_DAY + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_TEMP_EVENING + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_TEMP_NIGHT + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_PRESSURE + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_HUMIDITY + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_WIND_SPEED + " REAL NOT NULL, " +
                ContractClass.Weather.COLUMN_CLOUDS + " INTEGER NOT NULL, " +
                ContractClass.Weather.COLUMN_DESCRIPTION + " TEXT NOT NULL, " +
                ContractClass.Weather.COLUMN_DEGREE + " INTEGER NOT NULL, " +
                ContractClass.Weather.COLUMN_WEATHER_ID + " INTEGER NOT NULL, " +

                " FOREIGN KEY ( " + ContractClass.Weather.COLUMN_FK_LOCATION_ID + " ) REFERENCES " +
                ContractClass.Locations.TABLE_NAME + " (" +
                ContractClass.Locations._ID + ") " +

                " UNIQUE ( " + ContractClass.Weather.COLUMN_DATE + ", " +
                ContractClass.Weather.COLUMN_FK_LOCATION_ID + " ) ON CONFLICT REPLACE) ");

        // preparing default locations
        // London
        insertLocation(db, "London", "GB", 2643743, -0.12574, 51.50853);

        // Beijing
        insertLocation(db, "Beijing", "CN", 1816670, 116.397232, 39.907501);

        // Moscow
        insertLocation(db, "Moscow", "RU", 524901, 37.615555, 55.75222);
    }


    /**
     * Private method for inserting minimum information about locations
     */
    private void insertLocation(SQLiteDatabase db, String cityName,
                                String country, int city_id, double longitude, double latitude) {
        // Title is left unset; it is the only nullable column of the table, so the seed rows store
        // null there.
        ContentValues locations = new ContentValues();

        locations.put(ContractClass.Locations.COLUMN_CITY_NAME, cityName);
        locations.put(ContractClass.Locations.COLUMN_CITY_ID, city_id);
        locations.put(ContractClass.Locations.COLUMN_COUNTRY, country);
        // Callers pass longitude before latitude, matching the parameter order: for London
        // -0.12574 goes to lon and 51.50853 to lat.
        locations.put(ContractClass.Locations.COLUMN_LONGITUDE, longitude);
        locations.put(ContractClass.Locations.COLUMN_LATITUDE, latitude);

        // onCreate runs inside the transaction SQLiteOpenHelper opens for it, so the seed rows
        // commit together with the tables.
        db.insert(ContractClass.Locations.TABLE_NAME, null, locations);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Weather is dropped first because its rows reference locations; onCreate then rebuilds
        // both tables and re-seeds the three default locations.
        db.execSQL("DROP TABLE IF EXISTS " + ContractClass.Weather.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ContractClass.Locations.TABLE_NAME);
        onCreate(db);
    }
}
