// Stand-in for the support library's AppCompatActivity: a framework Activity
// with the support fragment manager and action bar under the names the app calls.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    /** getSupportFragmentManager */
    public FragmentManager getSupportFragmentManager() { return new FragmentManager(getFragmentManager()); }

    public FragmentManager getSupportFragmentManager() { return getSupportFragmentManager(); }

    /** getSupportActionBar */
    public android.support.v7.app.ActionBar getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new android.support.v7.app.ActionBar(bar);
    }
}
