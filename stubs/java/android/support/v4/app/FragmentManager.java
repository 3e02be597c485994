// Stand-in for the support library's FragmentManager over the framework's.
package android.support.v4.app;


public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    /** findFragmentByTag */
    public Fragment a(String tag) { return (Fragment) fm.findFragmentByTag(tag); }

    public Fragment findFragmentByTag(String tag) { return a(tag); }

    /** beginTransaction */
    public FragmentTransaction a() { return new FragmentTransaction(fm.beginTransaction()); }
}
