// Stand-in for the support library's FragmentManager (obfuscated as `z`) over the framework's.
package android.support.v4.app;

import android.app.FragmentManager;

public class z {
    final FragmentManager fm;

    public z(FragmentManager fm) { this.fm = fm; }

    /** findFragmentByTag */
    public s a(String tag) { return (s) fm.findFragmentByTag(tag); }

    public s findFragmentByTag(String tag) { return a(tag); }

    /** beginTransaction */
    public Q a() { return new Q(fm.beginTransaction()); }
}
