/*
 * Base for screens that hold one fragment in the window's content view; subclasses supply it
 * through createFragment.
 */
package club.jalletia.toocold.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the one fragment that createFragment makes, added only when none is there yet.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    /**
     * Called only when the content view has no fragment yet.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment here, so
        // looking it up first keeps a second copy from being stacked on top.
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);

        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
