// Stand-in for the support library's ActionBar, with its Tab and TabListener, over the framework
// ActionBar.
package android.support.v7.app;

import android.app.FragmentTransaction;
import android.view.View;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) { this.bar = bar; }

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
    public Tab y() { return new Tab(bar.newTab()); }

    /** addTab */
    public void a(Tab tab) { bar.addTab(tab.tab); }

    public static class Tab {
        final android.app.ActionBar.Tab tab;

        Tab(android.app.ActionBar.Tab tab) { this.tab = tab; }

        /** setText */
        public Tab b(CharSequence text) { tab.setText(text); return this; }

        /** getPosition */
        public int d() { return tab.getPosition(); }

        /** setTabListener */
        public Tab a(TabListener listener) {
            tab.setTabListener(new android.app.ActionBar.TabListener() {
                @Override public void onTabSelected(android.app.ActionBar.Tab t, FragmentTransaction ft) { listener.c(new Tab(t), new android.support.v4.app.FragmentTransaction(ft)); }
                @Override public void onTabUnselected(android.app.ActionBar.Tab t, FragmentTransaction ft) { listener.a(new Tab(t), new android.support.v4.app.FragmentTransaction(ft)); }
                @Override public void onTabReselected(android.app.ActionBar.Tab t, FragmentTransaction ft) { listener.b(new Tab(t), new android.support.v4.app.FragmentTransaction(ft)); }
            });
            return this;
        }
    }

    public interface TabListener {
        /** onTabSelected */
        void c(Tab tab, android.support.v4.app.FragmentTransaction ft);

        /** onTabUnselected */
        void a(Tab tab, android.support.v4.app.FragmentTransaction ft);

        /** onTabReselected */
        void b(Tab tab, android.support.v4.app.FragmentTransaction ft);
    }
}
