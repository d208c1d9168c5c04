package club.jalletia.toocold;

import static club.jalletia.toocold.AppTestSupport.cellTexts;
import static club.jalletia.toocold.AppTestSupport.count;
import static club.jalletia.toocold.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import club.jalletia.toocold.activity.MainActivity;
import club.jalletia.toocold.database.ContractClass;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installApp();
    }

    @Test
    public void mainScreenShowsSeededPlacesAndRefreshesTheirForecast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_location);
        waitUntil(() -> grid.getChildCount() == 3 && count(ContractClass.Weather.CONTENT_URI, null) == 48);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("TooCold", toolbar.getTitle());
        assertEquals(Arrays.asList("London, GB", "Beijing, CN", "Moscow, RU"), cellTexts(grid));
    }
}
