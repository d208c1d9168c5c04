package club.jalletia.toocold;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import club.jalletia.toocold.activity.MainActivity;
import club.jalletia.toocold.database.ContractClass;
import forecaststub.ForecastServer;

/**
 * The device's part for the tests and the launcher: the forecast stand-in behind the proxy
 * setting, the location permission an install grants, and waiting on the app's background work.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void installApp() throws IOException {
        // Starts before any activity, because MainActivity begins its forecast refresh as soon as
        // it starts.
        ForecastServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the main screen and waits for the start-up refresh: 16 forecast rows a place. */
    public static MainActivity startMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_location);
        // Three seeded places with 16 forecast rows each gives 48. Both conditions are checked
        // because the grid and the rows fill through separate background work.
        waitUntil(() -> grid.getChildCount() == 3 && count(ContractClass.Weather.CONTENT_URI, null) == 48);
        return activity;
    }

    /** Runs the main looper until the condition holds; AsyncTasks and loaders work on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds so that a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling delivers results that background threads posted to the main thread; the sleep
            // below gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the loop run on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The cursor is closed on return. An empty selection counts every row at the uri.
     */
    public static int count(Uri uri, String selection, String... selectionArgs) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, selection, selectionArgs, null)) {
            return cursor.getCount();
        }
    }

    /** The text of each child of a grid or list, as the screen shows it. */
    public static List<String> cellTexts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(text(group.getChildAt(i)));
        }
        return texts;
    }

    private static String text(View view) {
        // A TextView's text is taken as is, without looking into any children.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                // " | " goes only between non-empty parts: children "London, GB", "" and "Today"
                // give "London, GB | Today".
                text.append(text.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}
