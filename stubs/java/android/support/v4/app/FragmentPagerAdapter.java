// Stand-in for the support library's FragmentPagerAdapter: pages are support
// fragments, tagged "android:switcher:<pager id>:<position>" (see android.support.v13.app.FragmentPagerAdapter).
package android.support.v4.app;

public abstract class FragmentPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) { super(fm.fm); }

    /** getItem */
    @Override public abstract Fragment getItem(int position);

    /** getPageTitle */
    public CharSequence getPageTitle(int position) { return null; }
}
