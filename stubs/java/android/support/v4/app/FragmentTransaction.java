// Stand-in for the support library's FragmentTransaction over the framework's.
package android.support.v4.app;


public class FragmentTransaction {
    final android.app.FragmentTransaction tx;

    public FragmentTransaction(android.app.FragmentTransaction tx) { this.tx = tx; }

    /** add */
    public FragmentTransaction add(int containerId, Fragment fragment, String tag) { tx.add(containerId, fragment, tag); return this; }

    /** replace */
    public FragmentTransaction replace(int containerId, Fragment fragment) { tx.replace(containerId, fragment); return this; }

    /** remove */
    public FragmentTransaction remove(Fragment fragment) { tx.remove(fragment); return this; }

    /** addToBackStack */
    public FragmentTransaction addToBackStack(String name) { tx.addToBackStack(name); return this; }

    /** commit */
    public int commit() { return tx.commit(); }
}
