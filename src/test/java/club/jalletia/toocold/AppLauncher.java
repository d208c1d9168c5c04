/*
 * Runs the app once under Robolectric with native graphics, so drawing the window yields real
 * pixels. startMainScreen blocks until the grid holds three cells and 48 forecast rows are stored,
 * so every printed value reflects the finished start-up refresh. After printing, the decor view is
 * drawn into a bitmap and written to disk as a PNG.
 */
package club.jalletia.toocold;

import static club.jalletia.toocold.AppTestSupport.cellTexts;
import static club.jalletia.toocold.AppTestSupport.count;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import club.jalletia.toocold.activity.MainActivity;
import club.jalletia.toocold.database.ContractClass;

/**
 * The start: runs MainActivity in Robolectric, its host, with the forecast stand-in serving, and
 * prints what the screen shows and saves it as target/main-screen.png. Not part of the test run:
 * README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Marked as a test only so the Robolectric runner builds the Android environment around it.
     */
    @Test
    public void start() throws Exception {
        AppTestSupport.installApp();
        MainActivity activity = AppTestSupport.startMainScreen();
        GridView grid = (GridView) activity.findViewById(R.id.gridview_location);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // getItem(0) requires the toolbar menu to have at least one item.
        System.out.println("toolbar: " + toolbar.getTitle() + " [menu: " + toolbar.getMenu().getItem(0).getTitle() + "]");
        for (String cell : cellTexts(grid)) {
            System.out.println("grid cell: " + cell);
        }
        System.out.println("buttons: " + ((FloatingActionButton) activity.findViewById(R.id.location_gps)).getTitle()
                + ", " + ((FloatingActionButton) activity.findViewById(R.id.location_map)).getTitle());
        // A null selection counts rows for every place; after startMainScreen this is 48.
        System.out.println("forecast rows stored: " + count(ContractClass.Weather.CONTENT_URI, null));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size; ARGB_8888 keeps the alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view rather than the grid captures the toolbar and the buttons as
        // well.
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // exist, or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }
}
