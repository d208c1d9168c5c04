package club.jalletia.toocold.database;

import static club.jalletia.toocold.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues location(String name, String country) {
        ContentValues values = new ContentValues();
        values.put("city_id", 2988507);
        values.put("name", name);
        values.put("country", country);
        values.put("lat", 48.85);
        values.put("lon", 2.35);
        return values;
    }

    private static ContentValues weather(long locationId, long dt) {
        ContentValues values = new ContentValues();
        values.put("location_id", locationId);
        values.put("dt", dt);
        for (String column : new String[]{"morn", "day", "eve", "night", "pressure", "humidity", "speed"}) {
            values.put(column, 10.5);
        }
        values.put("clouds", 40);
        values.put("deg", 90);
        values.put("id", 800);
        values.put("description", "clear sky");
        return values;
    }

    private String firstString(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = mResolver.query(uri, null, selection, args, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(column));
        }
    }

    @Test
    public void answersItsUris() {
        assertEquals(3, count(ContractClass.Locations.CONTENT_URI, null));
        assertEquals("London", firstString(ContractClass.Locations.CONTENT_URI, "name", null));

        Uri paris = mResolver.insert(ContractClass.Locations.CONTENT_URI, location("Paris", "FR"));
        long parisId = ContentUris.parseId(paris);
        assertEquals(ContentUris.withAppendedId(ContractClass.Locations.CONTENT_ID_URI_BASE, parisId), paris);
        assertEquals("Paris", firstString(paris, "name", null));
        Uri tomorrow = mResolver.insert(ContractClass.Weather.CONTENT_URI, weather(parisId, 2000));
        mResolver.insert(ContractClass.Weather.CONTENT_URI, weather(parisId, 1000));

        assertEquals("1000", firstString(ContractClass.Weather.CONTENT_URI, "dt", null));
        assertEquals("2000", firstString(tomorrow, "dt", null));
        try (Cursor join = mResolver.query(ContractClass.JoinTables.CONTENT_URI, ContractClass.JoinTables.DEFAULT_PROJECTION,
                "locations._id = ?", new String[]{String.valueOf(parisId)}, null)) {
            assertEquals(2, join.getCount());
            join.moveToFirst();
            assertEquals("Paris", join.getString(join.getColumnIndex("name")));
            assertEquals(1000, join.getLong(join.getColumnIndex("dt")));
        }

        assertEquals(ContractClass.Locations.CONTENT_TYPE, mResolver.getType(ContractClass.Locations.CONTENT_URI));
        assertEquals(ContractClass.Locations.CONTENT_ITEM_TYPE, mResolver.getType(paris));
        assertEquals(ContractClass.Weather.CONTENT_TYPE, mResolver.getType(ContractClass.Weather.CONTENT_URI));
        assertEquals(ContractClass.Weather.CONTENT_ITEM_TYPE, mResolver.getType(tomorrow));

        ContentValues title = new ContentValues();
        title.put("title", "home");
        assertEquals(0, mResolver.update(paris, title, "name = ?", new String[]{"London"}));
        assertEquals(1, mResolver.update(paris, title, null, null));
        assertEquals("home", firstString(paris, "title", null));

        assertEquals(1, mResolver.delete(tomorrow, null, null));
        assertEquals(1, mResolver.delete(ContractClass.Weather.CONTENT_URI, "location_id = ?", new String[]{String.valueOf(parisId)}));
        assertEquals(1, mResolver.delete(paris, null, null));
        assertEquals(3, count(ContractClass.Locations.CONTENT_URI, null));
    }

    @Test
    public void samePlaceAgainReplacesItsRow() {
        Uri first = mResolver.insert(ContractClass.Locations.CONTENT_URI, location("Paris", "FR"));
        Uri second = mResolver.insert(ContractClass.Locations.CONTENT_URI, location("Paris", "FR"));

        assertEquals(4, count(ContractClass.Locations.CONTENT_URI, null));
        assertEquals(0, count(first, null));
        assertEquals(1, count(second, null));
    }

    @Test
    public void unknownUrisThrow() {
        Uri unknown = Uri.parse("content://" + ContractClass.AUTHORITY + "/cities");
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.getType(ContractClass.JoinTables.CONTENT_URI));
        assertThrows(IllegalArgumentException.class, () -> mResolver.insert(
                ContentUris.withAppendedId(ContractClass.Locations.CONTENT_ID_URI_BASE, 1), location("Paris", "FR")));
    }
}
