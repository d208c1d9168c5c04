/*
 * Shows a world image stretched to the whole view and, when a finger lifts, turns that pixel
 * position into latitude and longitude. It puts both into the result intent with RESULT_OK and
 * closes.
 */
package club.jalletia.toocold.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import club.jalletia.toocold.R;

/**
 * A plain map picker: the world image fills the screen as an equirectangular map (left edge
 * -180°, right edge +180°, top +90°, bottom -90°); a tap returns its point to MainActivity.
 */
public class MapsActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Result keys; both values are put as doubles, so readers must use getDoubleExtra.
     */
    public static final String EXTRA_LATITUDE = "club.jalletia.toocold.extra.latitude";
    public static final String EXTRA_LONGITUDE = "club.jalletia.toocold.extra.longitude";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView map = new ImageView(this);
        // FIT_XY stretches the image to the view's exact size, so the image edges sit at the view
        // edges and the linear formulas in onTouch hold; with letterboxing the degrees would be
        // shifted.
        map.setScaleType(ImageView.ScaleType.FIT_XY);
        map.setImageResource(R.drawable.world_map);
        map.setOnTouchListener(this);
        setContentView(map);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: y = 0 gives 90, y = height/2 gives 0, y = height gives -90.
            double latitude = 90 - 180 * event.getY() / v.getHeight();
            // Example: x = width/4 gives 360 * 0.25 - 180 = -90.
            double longitude = 360 * event.getX() / v.getWidth() - 180;
            Intent data = new Intent();
            data.putExtra(EXTRA_LATITUDE, latitude);
            data.putExtra(EXTRA_LONGITUDE, longitude);
            setResult(RESULT_OK, data);
            finish();
        }
        // Returning true for ACTION_DOWN is what makes the view receive the rest of the gesture,
        // including the ACTION_UP handled above.
        return true;
    }
}
