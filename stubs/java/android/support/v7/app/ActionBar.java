// Stand-in for the support library's ActionBar, with its Tab and TabListener, over the framework
// ActionBar.
package android.support.v7.app;

import android.app.FragmentTransaction;
import android.view.View;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    /** setCustomView */
    public void setCustomView(View view) { bar.setCustomView(view); }

    /** setDisplayHomeAsUpEnabled */
    public void setDisplayHomeAsUpEnabled(boolean on) { bar.setDisplayHomeAsUpEnabled(on); }

    /** setDisplayShowCustomEnabled */
    public void setDisplayShowCustomEnabled(boolean on) { bar.setDisplayShowCustomEnabled(on); }

    /** setDisplayShowHomeEnabled */
    public void setDisplayShowHomeEnabled(boolean on) { bar.setDisplayShowHomeEnabled(on); }

    /** setDisplayShowTitleEnabled */
    public void setDisplayShowTitleEnabled(boolean on) { bar.setDisplayShowTitleEnabled(on); }

    /** setIcon */
    public void setIcon(int resId) { bar.setIcon(resId); }

    /** setNavigationMode */
    public void setNavigationMode(int mode) { bar.setNavigationMode(mode); }

    /** setSelectedNavigationItem */
    public void setSelectedNavigationItem(int position) { bar.setSelectedNavigationItem(position); }

    /** getNavigationMode */
    public int getNavigationMode() { return bar.getNavigationMode(); }

    /** newTab */
    public Tab newTab() { return new Tab(bar.newTab()); }

    /** addTab */
    public void addTab(Tab tab) { bar.addTab(tab.tab); }

    public static class Tab {
        final android.app.ActionBar.Tab tab;

        Tab(android.app.ActionBar.Tab tab) { this.tab = tab; }

        /** setText */
        public Tab setText(CharSequence text) { tab.setText(text); return this; }

        /** getPosition */
        public int getPosition() { return tab.getPosition(); }

        /** setTabListener */
        public Tab setTabListener(TabListener listener) {
            tab.setTabListener(new android.app.ActionBar.TabListener() {
                @Override public void onTabSelected(android.app.ActionBar.Tab t, FragmentTransaction ft) { listener.onTabSelected(new Tab(t), new android.support.v4.app.FragmentTransaction(ft)); }
                @Override public void onTabUnselected(android.app.ActionBar.Tab t, FragmentTransaction ft) { listener.onTabUnselected(new Tab(t), new android.support.v4.app.FragmentTransaction(ft)); }
                @Override public void onTabReselected(android.app.ActionBar.Tab t, FragmentTransaction ft) { listener.onTabReselected(new Tab(t), new android.support.v4.app.FragmentTransaction(ft)); }
            });
            return this;
        }
    }

    public interface TabListener {
        /** onTabSelected */
        void onTabSelected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        /** onTabUnselected */
        void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        /** onTabReselected */
        void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft);
    }
}
