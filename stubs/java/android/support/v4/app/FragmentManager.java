// Stand-in for the support library's FragmentManager over the framework's.
package android.support.v4.app;


public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    /** findFragmentByTag */
    public Fragment findFragmentByTag(String tag) { return (Fragment) fm.findFragmentByTag(tag); }

    public Fragment findFragmentByTag(String tag) { return findFragmentByTag(tag); }

    /** beginTransaction */
    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }
}
