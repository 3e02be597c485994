// Stand-in for the support library's FragmentTransaction (obfuscated as `Q`) over the framework's.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class Q {
    final FragmentTransaction tx;

    public Q(FragmentTransaction tx) { this.tx = tx; }

    /** add */
    public Q a(int containerId, s fragment, String tag) { tx.add(containerId, fragment, tag); return this; }

    /** replace */
    public Q b(int containerId, s fragment) { tx.replace(containerId, fragment); return this; }

    /** remove */
    public Q d(s fragment) { tx.remove(fragment); return this; }

    /** addToBackStack */
    public Q a(String name) { tx.addToBackStack(name); return this; }

    /** commit */
    public int a() { return tx.commit(); }
}
