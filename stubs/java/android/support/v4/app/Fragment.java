// Stand-in for the support library's Fragment:
// a framework android.app.Fragment that hands the framework callbacks to the obfuscated overrides
// the app defines and offers the obfuscated calls the app makes.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Extends the framework android.app.Fragment, whereas the support library's Fragment is a separate
 * class that does not extend it. The framework's lifecycle callbacks are forwarded to the
 * short-named methods declared below.
 */
public class Fragment extends android.app.Fragment {

    // Calls
    public Activity g() { return getActivity(); }
    public Resources B() { return getResources(); }
    public String a(int resId) { return getString(resId); }
    public void a(Intent intent) { startActivity(intent); }
    public View L() { return getView(); }
    public FragmentManager m() { return new FragmentManager(getChildFragmentManager()); }
    public void k(boolean retain) { setRetainInstance(retain); }
    public void h(boolean hasMenu) { setHasOptionsMenu(hasMenu); }

    // Callbacks the app overrides
    public void a(Context context) {}
    public void a(Activity activity) {}
    public void c(Bundle savedInstanceState) {}
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void a(View view, Bundle savedInstanceState) {}
    public void b(Bundle savedInstanceState) {}
    public void ka() {}
    public void ja() {}
    public void ia() {}
    public void la() {}
    public void ga() {}
    public void ea() {}
    public void e(Bundle outState) {}

    @Override public void onAttach(Context context) { super.onAttach(context); a(context); }
    @Override public void onAttach(Activity activity) { super.onAttach(activity); a(activity); }
    @Override public void onCreate(Bundle state) { super.onCreate(state); c(state); }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return a(inflater, container, state);
    }
    @Override public void onViewCreated(View view, Bundle state) { super.onViewCreated(view, state); a(view, state); }
    @Override public void onActivityCreated(Bundle state) { super.onActivityCreated(state); b(state); }
    @Override public void onStart() { super.onStart(); ka(); }
    @Override public void onResume() { super.onResume(); ja(); }
    @Override public void onPause() { super.onPause(); ia(); }
    @Override public void onStop() { super.onStop(); la(); }
    @Override public void onDestroyView() { super.onDestroyView(); ga(); }
    @Override public void onDestroy() { super.onDestroy(); ea(); }
    @Override public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); e(outState); }
}
