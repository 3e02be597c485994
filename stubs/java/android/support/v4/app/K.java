// Stand-in for the support library's FragmentPagerAdapter (obfuscated as `K`): pages are support
// fragments, tagged "android:switcher:<pager id>:<position>" (see a.b.v.a.e_2).
package android.support.v4.app;

public abstract class K extends a.b.v.a.e_2 {

    public K(z fm) { super(fm.fm); }

    /** getItem */
    @Override public abstract s c(int position);

    /** getPageTitle */
    public CharSequence a(int position) { return null; }
}
