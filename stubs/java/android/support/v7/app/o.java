// Stand-in for the support library's AppCompatActivity (obfuscated as `o`): a framework Activity
// with the support fragment manager and action bar under the names the app calls.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.z;

public class o extends Activity {

    /** getSupportFragmentManager */
    public z k() { return new z(getFragmentManager()); }

    public z getSupportFragmentManager() { return k(); }

    /** getSupportActionBar */
    public a_2 t() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }
}
