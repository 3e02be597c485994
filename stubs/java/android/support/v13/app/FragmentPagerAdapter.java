// Stand-in for the support library's FragmentPagerAdapter over framework fragments: the pager's pages are the fragments from c(int), added to the pager once under the
// tag "android:switcher:<pager id>:<position>" and detached while out of the pager's range.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fm;

    public FragmentPagerAdapter(FragmentManager fm) { this.fm = fm; }

    /** getCount */
    public abstract int getCount();

    /** getItem */
    public abstract Fragment getItem(int position);

    /** The page at the position, once it has been added to the pager. */
    public Fragment page(ViewGroup pager, int position) {
        return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** Keeps the pages first..last in the pager and detaches the others. */
    public void keep(ViewGroup pager, int first, int last) {
        FragmentTransaction tx = fm.beginTransaction();
        for (int position = 0; position < getCount(); position++) {
            Fragment page = page(pager, position);
            boolean wanted = position >= first && position <= last;
            if (page == null && wanted) {
                tx.add(pager.getId(), getItem(position), "android:switcher:" + pager.getId() + ":" + position);
            } else if (page != null && wanted && page.isDetached()) {
                tx.attach(page);
            } else if (page != null && !wanted && !page.isDetached()) {
                tx.detach(page);
            }
        }
        if (!tx.isEmpty()) tx.commitNowAllowingStateLoss();
    }
}
