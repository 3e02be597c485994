// Stand-in for the support library's ActionBar (obfuscated as `a_2`, with Tab `f_2` and TabListener
// `g_2`) over the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Q;
import android.view.View;

public class a_2 {
    private final ActionBar bar;

    a_2(ActionBar bar) { this.bar = bar; }

    /** setCustomView */
    public void a(View view) { bar.setCustomView(view); }

    /** setDisplayHomeAsUpEnabled */
    public void d(boolean on) { bar.setDisplayHomeAsUpEnabled(on); }

    /** setDisplayShowCustomEnabled */
    public void e(boolean on) { bar.setDisplayShowCustomEnabled(on); }

    /** setDisplayShowHomeEnabled */
    public void f(boolean on) { bar.setDisplayShowHomeEnabled(on); }

    /** setDisplayShowTitleEnabled */
    public void g(boolean on) { bar.setDisplayShowTitleEnabled(on); }

    /** setIcon */
    public void i(int resId) { bar.setIcon(resId); }

    /** setNavigationMode */
    public void k(int mode) { bar.setNavigationMode(mode); }

    /** setSelectedNavigationItem */
    public void l(int position) { bar.setSelectedNavigationItem(position); }

    /** getNavigationMode */
    public int m() { return bar.getNavigationMode(); }

    /** newTab */
    public f_2 y() { return new f_2(bar.newTab()); }

    /** addTab */
    public void a(f_2 tab) { bar.addTab(tab.tab); }

    public static class f_2 {
        final ActionBar.Tab tab;

        f_2(ActionBar.Tab tab) { this.tab = tab; }

        /** setText */
        public f_2 b(CharSequence text) { tab.setText(text); return this; }

        /** getPosition */
        public int d() { return tab.getPosition(); }

        /** setTabListener */
        public f_2 a(g_2 listener) {
            tab.setTabListener(new ActionBar.TabListener() {
                @Override public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) { listener.c(new f_2(t), new Q(ft)); }
                @Override public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) { listener.a(new f_2(t), new Q(ft)); }
                @Override public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) { listener.b(new f_2(t), new Q(ft)); }
            });
            return this;
        }
    }

    public interface g_2 {
        /** onTabSelected */
        void c(f_2 tab, Q ft);

        /** onTabUnselected */
        void a(f_2 tab, Q ft);

        /** onTabReselected */
        void b(f_2 tab, Q ft);
    }
}
