/*
 * Defines the names shared by the SQLite schema and the content provider: table and column names
 * for a locations table and a weather table, the content URIs and MIME types each table answers
 * to, and a projection for reading both tables joined. DbHelper builds its CREATE TABLE statements
 * from these column constants, and WeatherProvider matches incoming URIs against paths built on
 * the same authority. Renaming a constant therefore changes the stored schema and the URI scheme
 * together.
 */
package club.jalletia.toocold.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContractClass {

    /**
     * The provider's UriMatcher patterns are registered under this value, so every CONTENT_URI
     * below only matches in WeatherProvider because it is built from the same string.
     */
    public static final String AUTHORITY = "club.jalletia.toocold.provider";


    private ContractClass() {
    }

    /**
     * Column names for the locations table; _ID comes from BaseColumns as "_id" and is the
     * autoincrement key that weather rows point to through Weather.COLUMN_FK_LOCATION_ID.
     */
    public static final class Locations implements BaseColumns {
        // Table name
        public static final String TABLE_NAME = "locations";

        // Columns constants
        public static final String COLUMN_CITY_NAME = "name";
        public static final String COLUMN_CITY_ID = "city_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_LATITUDE = "lat";
        public static final String COLUMN_LONGITUDE = "lon";

        /**
         * The provider passes the caller's projection through unchanged, so this column set only
         * applies where a caller hands it in.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{_ID, COLUMN_CITY_ID, COLUMN_TITLE, COLUMN_CITY_NAME, COLUMN_COUNTRY, COLUMN_LATITUDE, COLUMN_LONGITUDE};

        /**
         * Paths definitions
         */
        private static final String SCHEME = "content://";
        private static final String PATH_LOCATIONS = "/locations";
        private static final String PATH_LOCATIONS_ID = "/locations/";

        public static final int LOCATIONS_ID_PATH_POSITION = 1;

        /**
         * Returned by the provider's getType: the dir type for the table URI, the item type for a
         * URI ending in an id.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.club.jalletia.locations";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.club.jalletia.locations";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_LOCATIONS);
        /**
         * Base for item URIs: ContentUris.withAppendedId(CONTENT_ID_URI_BASE, 12) gives
         * .../locations/12, which the provider matches through its "locations/#" pattern.
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_LOCATIONS_ID);

        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

        private Locations() {
        }
    }


    /**
     * Column names for the weather table, one row per date and location; COLUMN_WEATHER_ID ("id")
     * is a separate stored value from the BaseColumns row key _ID ("_id").
     */
    public static final class Weather implements BaseColumns {
        // Table name
        public static final String TABLE_NAME = "weather";

        // Columns constants
        public static final String COLUMN_WEATHER_ID = "id";
        public static final String COLUMN_DATE = "dt";
        public static final String COLUMN_TEMP_MORNING = "morn";
        public static final String COLUMN_TEMP_DAY = "day";
        public static final String COLUMN_TEMP_EVENING = "eve";
        public static final String COLUMN_TEMP_NIGHT = "night";
        public static final String COLUMN_PRESSURE = "pressure";
        public static final String COLUMN_HUMIDITY = "humidity";
        public static final String COLUMN_WIND_SPEED = "speed";
        public static final String COLUMN_CLOUDS = "clouds";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_DEGREE = "deg";
        /**
         * Holds the _ID of a locations row; the join URI pairs rows on this column.
         */
        public static final String COLUMN_FK_LOCATION_ID = "location_id";

        //Paths definitions
        private static final String SCHEME = "content://";
        private static final String PATH_WEATHER = "/weather";
        private static final String PATH_WEATHER_ID = "/weather/";

        public static final int WEATHER_ID_PATH_POSITION = 1;

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.club.jalletia.weather";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.club.jalletia.weather";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_WEATHER);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_WEATHER_ID);

        public static final String DEFAULT_SORT_ORDER = COLUMN_DATE + " ASC";

        private Weather() {
        }
    }


    /**
     * Class that contains names of tables which we need in {@link android.content.ContentProvider#query}
     */
    public static final class JoinTables {
        private static final String SCHEME = "content://";
        private static final String PATH_JOIN = "/join";

        /**
         * Matched as "join" by the provider, which only serves queries on it; insert, update,
         * delete and getType all throw IllegalArgumentException for this URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_JOIN);

        public static final String DEFAULT_SORT_ORDER = Weather.COLUMN_DATE + " ASC";

        /**
         * Both tables have an "_id" column, so the two row keys are prefixed with their table
         * name; an unqualified "_id" in a join would be ambiguous to SQLite. Every other listed
         * column name occurs in only one of the tables.
         */
        public static final String[] DEFAULT_PROJECTION = new String[]{
                Locations.TABLE_NAME + "." + Locations._ID,
                Locations.COLUMN_TITLE,
                Locations.COLUMN_CITY_NAME,
                Locations.COLUMN_COUNTRY,
                Weather.TABLE_NAME + "." + Weather._ID,
                Weather.COLUMN_FK_LOCATION_ID,
                Weather.COLUMN_DATE,
                Weather.COLUMN_TEMP_MORNING,
                Weather.COLUMN_TEMP_DAY,
                Weather.COLUMN_TEMP_EVENING,
                Weather.COLUMN_TEMP_NIGHT,
                Weather.COLUMN_PRESSURE,
                Weather.COLUMN_HUMIDITY,
                Weather.COLUMN_WIND_SPEED,
                Weather.COLUMN_CLOUDS,
                Weather.COLUMN_DESCRIPTION,
                Weather.COLUMN_DEGREE,
                Weather.COLUMN_WEATHER_ID
        };
    }
}
